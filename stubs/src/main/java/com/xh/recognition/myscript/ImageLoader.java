// Stand-in for the recognition module's iink image loader (nothing is ever exported to load).
package com.xh.recognition.myscript;

import com.myscript.iink.Editor;

import java.io.File;

public class ImageLoader {
    public ImageLoader(Editor editor, File cacheDir) {
    }
}

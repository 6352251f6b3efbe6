// Stands in for the iink image painter used by LatexExporter (paints nothing: there is no export).
package com.xh.recognition.math;

import com.myscript.iink.IImagePainter;
import com.xh.recognition.myscript.ImageLoader;

/**
 * Fits wherever iink expects an IImagePainter; setImageLoader accepts a loader and keeps nothing.
 */
public class ImagePainter implements IImagePainter {
    public void setImageLoader(ImageLoader imageLoader) {
    }
}

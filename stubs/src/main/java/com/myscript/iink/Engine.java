// Stand-in for MyScript iink's Engine: no recognition engine can be had, so its editors never hold ink.
package com.myscript.iink;

import java.io.File;
import java.io.IOException;

public class Engine {
    public ContentPackage createPackage(File file) throws IOException {
        return new ContentPackage();
    }

    public ParameterSet createParameterSet() {
        return new ParameterSet();
    }

    public Editor createEditor(Renderer renderer) {
        return new Editor(this);
    }
}

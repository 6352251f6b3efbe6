// Stand-in for MyScript iink's ContentPackage (nothing is written to its file).
package com.myscript.iink;

public class ContentPackage {
    ContentPackage() {
    }

    public ContentPart createPart(String type) {
        return new ContentPart();
    }

    public void close() {
    }
}

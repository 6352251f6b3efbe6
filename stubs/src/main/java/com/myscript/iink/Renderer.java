// Stand-in for MyScript iink's Renderer (renders nothing).
package com.myscript.iink;

public class Renderer {
    public void setViewOffset(float x, float y) {
    }

    public void setViewScale(float scale) {
    }
}

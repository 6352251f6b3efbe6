// Stand-in for MyScript iink's ContentPart (holds no ink).
package com.myscript.iink;

public class ContentPart {
    ContentPart() {
    }

    public void close() {
    }
}

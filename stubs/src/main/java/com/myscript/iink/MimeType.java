// Stand-in for MyScript iink's MimeType (the engine cannot be had; export formats named by the app).
package com.myscript.iink;

public enum MimeType {
    LATEX,
    PNG
}

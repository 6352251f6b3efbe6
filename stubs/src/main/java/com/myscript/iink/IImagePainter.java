// Stand-in for MyScript iink's IImagePainter (type only: nothing is ever exported to an image).
package com.myscript.iink;

public interface IImagePainter {
}

// Stand-in for MyScript iink's EditorError.
package com.myscript.iink;

public enum EditorError {
    GENERIC
}

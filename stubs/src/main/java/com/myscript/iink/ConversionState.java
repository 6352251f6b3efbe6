// Stand-in for MyScript iink's ConversionState.
package com.myscript.iink;

public enum ConversionState {
    DIGITAL_EDIT
}

// Stand-in for MyScript iink's ParameterSet (values are not used: there is no export).
package com.myscript.iink;

public class ParameterSet {
    ParameterSet() {
    }

    public void setNumber(String key, double value) {
    }
}

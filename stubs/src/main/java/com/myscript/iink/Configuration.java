// Stand-in for MyScript iink's Configuration (settings are accepted and not used: there is no engine).
package com.myscript.iink;

public class Configuration {
    Configuration() {
    }

    public void setString(String key, String value) {
    }

    public void setStringArray(String key, String[] value) {
    }

    public void setBoolean(String key, boolean value) {
    }
}

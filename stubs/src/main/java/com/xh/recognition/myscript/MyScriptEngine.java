// Stand-in for the recognition module's iink engine holder: one stand-in Engine per process (no certificate, no recognition).
package com.xh.recognition.myscript;

import android.content.Context;

import com.myscript.iink.Engine;

public final class MyScriptEngine {
    private static Engine engine;

    private MyScriptEngine() {
    }

    public static synchronized Engine getEngine(Context context) {
        if (engine == null) {
            engine = new Engine();
        }
        return engine;
    }
}

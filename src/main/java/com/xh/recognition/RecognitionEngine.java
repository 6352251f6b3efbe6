// Stands in for the recognition licence/engine entry: no recognition engine can be had, so it hands out no editor.
package com.xh.recognition;

import android.content.Context;

public final class RecognitionEngine {
    /**
     * One instance is created eagerly, and authEngine returns it for every context.
     */
    private static final RecognitionEngine INSTANCE = new RecognitionEngine();

    private RecognitionEngine() {
    }

    /** There is no licence to activate; returns the one engine object. */
    public static RecognitionEngine authEngine(Context context) {
        // context is not read, so every caller gets this same object.
        return INSTANCE;
    }

    /** Always null: no engine, so callers report the engine as unavailable. */
    public RecognitionEditor createEditor(Context context) {
        // Callers must handle null, since no other result is returned.
        return null;
    }
}

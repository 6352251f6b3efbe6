// Stands in for the recognised-LaTeX callback of MathRecognitionView.
package com.xh.recognition.math;

public interface MathRecognitionListener {
    /**
     * Single abstract method, so Java callers and Kotlin callers may pass a lambda.
     */
    void onMathRecognition(String latex);
}

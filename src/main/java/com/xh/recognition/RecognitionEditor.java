// Stands in for the recognition editor handle (type only: RecognitionEngine never creates one).
package com.xh.recognition;

public final class RecognitionEditor {
    /**
     * Only the class itself could create an instance, and it never does.
     */
    private RecognitionEditor() {
    }
}

// Stands in for the LaTeX export result callback used by LatexExporter.
package com.xh.recognition.math;

/**
 * Only receive and onEnd must be implemented; onExportLatexImg defaults to ignoring the path.
 */
public interface IOutputReceiver {
    /** The exported LaTeX, or null when the export failed. */
    void receive(String latex);

    /** Path of the exported LaTeX image, or null. */
    default void onExportLatexImg(String path) {
    }

    /** Called once per export, last. */
    void onEnd();
}

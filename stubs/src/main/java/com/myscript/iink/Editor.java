// Stand-in for MyScript iink's Editor: takes no ink, so it stays empty and never yields a recognition result.
package com.myscript.iink;

import com.xh.recognition.math.IOutputReceiver;

public class Editor {
    private final Engine engine;
    private final Configuration configuration = new Configuration();
    private boolean closed;

    Editor(Engine engine) {
        this.engine = engine;
    }

    public Engine getEngine() {
        return engine;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /** No events ever come: nothing happens in this editor. */
    public void addListener(IEditorListener listener) {
    }

    public void setTheme(String css) {
    }

    public void setPart(ContentPart part) {
    }

    public void waitForIdle() {
    }

    public boolean isIdle() {
        return true;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    /** Always true: no ink reaches this editor. */
    public boolean isEmpty(ContentBlock block) {
        return true;
    }

    public void clear() {
    }

    public boolean canUndo() {
        return false;
    }

    public void undo() {
    }

    public boolean canRedo() {
        return false;
    }

    public void redo() {
    }

    /**
     * Null even after setPart, unlike iink, whose editor gives the set part's root block, so any
     * block taken from here is null.
     */
    public ContentBlock getRootBlock() {
        return null;
    }

    public MimeType[] getSupportedExportMimeTypes(ContentBlock block) {
        return new MimeType[0];
    }

    public ConversionState[] getSupportedTargetConversionStates(ContentBlock block) {
        return new ConversionState[0];
    }

    public void convert(ContentBlock block, ConversionState target) {
    }

    public void export_(ContentBlock block, String file, MimeType mimeType, IImagePainter painter, ParameterSet parameters) {
        throw new IllegalStateException("no recognition engine: nothing to export");
    }

    /** The form LatexExporter calls; like the other export there is nothing to give. */
    public void export_(ContentBlock block, IOutputReceiver receiver, MimeType mimeType, IImagePainter painter) {
        throw new IllegalStateException("no recognition engine: nothing to export");
    }
}

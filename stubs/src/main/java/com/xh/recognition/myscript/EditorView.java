// Stand-in for the recognition module's iink editor view: hosts an editor that takes no ink and hands touches to its InputController.
package com.xh.recognition.myscript;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.myscript.iink.Editor;
import com.myscript.iink.Engine;
import com.myscript.iink.Renderer;

public class EditorView extends View {
    private Renderer renderer;
    private Editor editor;

    public EditorView(Context context) {
        this(context, null);
    }

    public EditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEngine(Engine engine) {
        if (engine != null) {
            renderer = new Renderer();
            editor = engine.createEditor(renderer);
        }
    }

    public Editor getEditor() {
        return editor;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public void setInputController(InputController controller) {
        setOnTouchListener(controller);
    }

    /** There is only one input mode here. */
    public void setInputMode(int mode) {
    }

    public void close() {
        if (editor != null) {
            editor.close();
        }
    }
}

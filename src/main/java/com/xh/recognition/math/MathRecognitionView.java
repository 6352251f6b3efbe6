/*
 * Hosts a MyScript iink editor set up for handwritten math and turns finished handwriting into
 * LaTeX strings that it hands to a listener. Construction inflates the layout and connects the
 * engine, editor, input controller and exporter. Once the view is attached, a posted block gives
 * the editor a "Math" part from a package file. Touch callbacks from the input controller drive a
 * main-thread Handler: a stroke end schedules an export after mExportDelay, and a new touch
 * cancels it. Exports run on a single-thread executor, and detaching from the window drops pending
 * callbacks and closes the editor view, package, part and executor.
 */
package com.xh.recognition.math;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.myscript.iink.Configuration;
import com.myscript.iink.ContentPackage;
import com.myscript.iink.ContentPart;
import com.myscript.iink.Editor;
import com.myscript.iink.EditorError;
import com.myscript.iink.Engine;
import com.myscript.iink.IEditorListener;
import com.myscript.iink.Renderer;
import com.xh.recognition.R;
import com.xh.recognition.myscript.EditorView;
import com.xh.recognition.myscript.InputController;
import com.xh.recognition.myscript.MyScriptEngine;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as the editor listener, the touch callback and the overflow listener for its own input
 * controller; among the editor callbacks only onError does anything.
 */
public class MathRecognitionView extends FrameLayout implements IEditorListener,
        InputController.TouchEventCallBack,
        InputController.MotionSequenceOverFlowListener {
    private EditorView mEditorView;
    private Editor mEditor;
    private ContentPackage contentPackage;
    private ContentPart contentPart;
    private MathInputController mMathInputController;
    private static final String TAG = "MathRecognitionView";
    private LatexExporter mLatexExporter;

    public MathRecognitionView(Context context) {
        this(context, null);
    }

    public MathRecognitionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MathRecognitionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Field initializers run after super returns and before init, so executors, mHandler, the
        // Runnables and mExportDelay are already set. mathExportConfig has no initializer, so the
        // value init gives it is kept.
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.input_myscript_math_recognition, this);
        mEditorView = this.findViewById(R.id.editor_view);
        // If the layout has no editor_view, no editor, exporter or controller is created. Later
        // methods null-check these fields, so they then do nothing.
        if (mEditorView != null) {
            Engine engine = MyScriptEngine.getEngine(context);
            mEditorView.setEngine(engine);
            mEditor = mEditorView.getEditor();
            if (mEditor != null) {
                mEditor.addListener(this);
                mLatexExporter = new LatexExporter(mEditor, context);
            }
            mMathInputController = new MathInputController(context, mEditorView);
            mMathInputController.setOverFlowListener(this);
            mMathInputController.setTouchFinishCallBack(this);
            mEditorView.setInputController(mMathInputController);
            mEditorView.setInputMode(0);
            setEditorStyle(mEditorView);
            initScriptEngineConfig(engine, mEditorView);
        }
        // The default export config points at a "math" folder in the app's external files
        // directory; setMathExportConfig can replace it before an export runs.
        String mathPath = context.getExternalFilesDir(null).getAbsolutePath() + "/math";
        mathExportConfig = new MathExportConfig(mathPath, 100, true);
    }

    private void setEditorStyle(EditorView editorView) {
        Editor editor = editorView.getEditor();
        if (editor != null) {
            StringBuilder sb = new StringBuilder();
            // The theme uses a CSS-like syntax: strokes are drawn near-black and text gets a line
            // height of 3.
            sb.append("stroke { color: #080808;}");
            sb.append(".text { line-height: 3;}");
            editor.setTheme(sb.toString());
        }
    }

    private void initScriptEngineConfig(Engine engine, EditorView editorView) {
        Context context = editorView.getContext();
        try {
            // The package lives at math.iik in internal storage. If createPackage throws,
            // contentPackage stays null and the posted block below returns without setting a part.
            File file = new File(context.getFilesDir(), "math.iik");
            if (contentPackage == null) {
                contentPackage = engine.createPackage(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The block is posted, so it runs only after the view is attached and its message queue
        // reaches it. By then the renderer can exist, and its offset and scale are reset to
        // identity.
        editorView.post(() -> {
            Renderer renderer = editorView.getRenderer();
            if (renderer != null) {
                renderer.setViewOffset(0, 0);
                renderer.setViewScale(1.0f);
            }
            editorView.setVisibility(View.VISIBLE);
            // No package, no part: the editor is left without one.
            if (contentPackage == null) {
                return;
            }
            if (contentPart == null) {
                contentPart = contentPackage.createPart("Math");
            }
            Editor editor = editorView.getEditor();
            if (editor != null) {
                editor.setPart(contentPart);
                // waitForIdle blocks the UI thread until the editor finishes the work started by
                // assigning the part.
                editor.waitForIdle();
            }
        });
        // updateConfig runs synchronously, before the posted block. The search path and language
        // are therefore set before the part is attached.
        updateConfig();
    }

    private void updateConfig() {
        if (mEditor != null) {
            Context context = this.getContext();
            Configuration conf = mEditor.getConfiguration();
            String resourcePath = "zip://" + context.getPackageCodePath() + "!/assets/conf";
            conf.setStringArray("configuration-manager.search-path", new String[]{resourcePath});
            String lang = "math";
            conf.setString("lang", lang);
            conf.setBoolean("convert.convert-on-double-tap", false);
            conf.setBoolean("gesture.enable", true);
            // These settings make JIIX exports leave out strokes, bounding boxes, glyphs,
            // primitives and chars.
            conf.setBoolean("export.jiix.strokes", false);
            conf.setBoolean("export.jiix.bounding-box", false);
            conf.setBoolean("export.jiix.glyphs", false);
            conf.setBoolean("export.jiix.primitives", false);
            conf.setBoolean("export.jiix.chars", false);
            conf.setBoolean("math.solver.enable", false);
            conf.setString("content-package.temp-folder", context.getFilesDir().getPath() + File.separator + "tmp");
        }
    }

    private MathRecognitionListener mListener;

    public MathRecognitionListener getMathRecognitionListener() {
        return mListener;
    }

    public void setMathRecognitionListener(MathRecognitionListener mListener) {
        this.mListener = mListener;
    }

    private MathExportConfig mathExportConfig;

    public MathExportConfig getMathExportConfig() {
        return mathExportConfig;
    }

    public void setMathExportConfig(MathExportConfig mathExportConfig) {
        this.mathExportConfig = mathExportConfig;
    }

    /**
     * Milliseconds between a stroke-ending touch and the export; the default is 1000.
     */
    private int mExportDelay = 1_000;

    public int getExportDelay() {
        return mExportDelay;
    }

    public void setExportDelay(int mExportDelay) {
        this.mExportDelay = mExportDelay;
    }

    public Editor getEditor() {
        return mEditor;
    }

    public boolean canUndo() {
        return mEditor != null && mEditor.canUndo();
    }

    public void undo() {
        if (mEditor != null) {
            mEditor.undo();
        }
    }

    public boolean canRedo() {
        return mEditor != null && mEditor.canRedo();
    }

    public void redo() {
        if (mEditor != null) {
            mEditor.redo();
        }
    }

    public void clearContent() {
        // The clear is skipped while the editor is closed, busy or already empty, but the
        // controller's point count is reset in every case.
        if ((mEditor != null) && !mEditor.isClosed() && mEditor.isIdle() && !mEditor.isEmpty(null)) {
            mEditor.clear();
        }
        if (mMathInputController != null) {
            mMathInputController.clearPointEventSize();
        }
    }

    public void exportLatex() {
        if (mLatexExporter == null) {
            Log.e(TAG, "exportLatex and latexExporter is null");
            // The exporter is null only when the editor is null, so this call only resets the
            // controller's point count.
            clearTask.run();
            return;
        }
        mLatexExporter.execute(executors, mathExportConfig, new IOutputReceiver() {
            @Override
            public void receive(String latex) {
                // Results are dropped while the view is not shown or when no LaTeX was produced.
                if (mEditorView == null || !mEditorView.isShown() || latex == null) {
                    return;
                }
                if (mListener != null) {
                    mListener.onMathRecognition(latex);
                }
            }

            @Override
            public void onEnd() {
                // After an export, an empty editor has its controller point count reset so the old
                // count does not carry into new input.
                if ((mEditor != null) && !mEditor.isClosed() && mMathInputController != null) {
                    if (mEditor.isEmpty(null)) {
                        mMathInputController.clearPointEventSize();
                    }
                }
            }
        });
    }

    /**
     * With a single thread, exports run one at a time in the order they were submitted.
     */
    private final ExecutorService executors = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so the delayed export and clear tasks run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The Runnables are kept as fields because removeCallbacks matches by instance; a method
     * reference created fresh at each call would not match the posted one.
     */
    private final Runnable clearTask = this::clearContent;
    private final Runnable exportTask = this::exportLatex;

    @Override
    public void onTouch(int touchType) {
        mHandler.removeCallbacks(clearTask);
        // Type 0 cancels a pending export; types 1 and 3 schedule one
        if (touchType == 0) {
            mHandler.removeCallbacks(exportTask);
        } else if (touchType == 1 || touchType == 3) {
            // With the default delay, a type 1 touch at time t runs exportLatex at t+1000 ms
            // unless a type 0 touch arrives first.
            mHandler.postDelayed(exportTask, mExportDelay);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A null token removes every queued callback and message, including any pending export.
        mHandler.removeCallbacksAndMessages(null);
        if (mEditorView != null) {
            mEditorView.close();
        }
        if (contentPackage != null) {
            contentPackage.close();
            contentPackage = null;
        }
        if (contentPart != null) {
            contentPart.close();
            contentPart = null;
        }
        // shutdown lets a running export finish but the executor accepts no new tasks after it.
        executors.shutdown();
    }

    @Override
    public void onSequenceOverFlow() {

    }

    @Override
    public void partChanging(Editor editor, ContentPart oldPart, ContentPart newPart) {

    }

    @Override
    public void partChanged(Editor editor) {

    }

    @Override
    public void contentChanged(Editor editor, String[] blockIds) {

    }

    @Override
    public void activeBlockChanged(Editor editor, String blockId) {

    }

    @Override
    public void selectionChanged(Editor editor) {

    }

    @Override
    public void onError(Editor editor, String blockId, EditorError error, String message) {
        // Only a fixed tag line is logged; the block id, error and message are not included.
        Log.e(TAG, "onError");
    }
}

// Stand-in for the recognition module's touch input controller: counts touch points and strokes and reports touch phases (no ink reaches an engine).
package com.xh.recognition.myscript;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/** Touch types are MotionEvent actions: 0 down, 1 up, 2 move, 3 cancel. */
public class InputController implements View.OnTouchListener {
    public interface TouchEventCallBack {
        void onTouch(int touchType);
    }

    public interface MotionSequenceOverFlowListener {
        void onSequenceOverFlow();
    }

    private int eventSequenceSize;
    private TouchEventCallBack touchFinishCallBack;
    private MotionSequenceOverFlowListener overFlowListener;

    public InputController(Context context, EditorView editorView) {
    }

    /** Lets a subclass look at (and rewrite) each event before it is counted. */
    public void onInterceptTouchEvent(MotionEvent event) {
    }

    public void clearPointEventSize() {
        eventSequenceSize = 0;
    }

    public void increasePointEventSize(int type, float x, float y) {
        eventSequenceSize++;
    }

    /** Points counted since the last {@link #clearPointEventSize()}. */
    public int getEventSequenceSize() {
        return eventSequenceSize;
    }

    public MotionSequenceOverFlowListener getOverFlowListener() {
        return overFlowListener;
    }

    public void setOverFlowListener(MotionSequenceOverFlowListener overFlowListener) {
        this.overFlowListener = overFlowListener;
    }

    public void setTouchFinishCallBack(TouchEventCallBack touchFinishCallBack) {
        this.touchFinishCallBack = touchFinishCallBack;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        onInterceptTouchEvent(event);
        int action = event.getActionMasked();
        for (int i = 0; i < event.getHistorySize(); i++) {
            increasePointEventSize(action, event.getHistoricalX(i), event.getHistoricalY(i));
        }
        increasePointEventSize(action, event.getX(), event.getY());
        if (touchFinishCallBack != null) {
            touchFinishCallBack.onTouch(action);
        }
        return true;
    }
}

/*
 * Extends the shared input controller to cancel handwriting input that has grown too long. It
 * counts events of type 1 since the last clear. On a finger-up event it rewrites the action to
 * cancel when the base class's event sequence is longer than 150 or that count is above 50.
 */
package com.xh.recognition.math;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

import com.xh.recognition.myscript.EditorView;
import com.xh.recognition.myscript.InputController;

public class MathInputController extends InputController {
    private static final String TAG = "MathInputController";
    private static final int MAX_PATH_SIZE=50;
    private int motionPathSize=0;


    public MathInputController(Context context, EditorView editorView) {
        super(context, editorView);
    }

    @Override
    public void clearPointEventSize() {
        super.clearPointEventSize();
        // Resets the counter together with the base class, so the limit applies to each cleared
        // sequence.
        motionPathSize=0;
    }

    @Override
    public void increasePointEventSize(int type, float x, float y) {
        super.increasePointEventSize(type, x, y);
        // Only type 1 events count toward the path limit; events of other types still reach the
        // base class count.
        if (type==1){
            motionPathSize++;
        }
    }

    @Override
    public void onInterceptTouchEvent(MotionEvent event) {
        //仅仅在抬起事件拦截
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // This check runs first and cancels without notifying the overflow listener.
            if (getEventSequenceSize()>150) {
                Log.e(TAG, "cancel reason is : EventSequenceSize > MAX_SEQUENCE_SIZE");
                event.setAction(MotionEvent.ACTION_CANCEL);
            } else if (motionPathSize > MAX_PATH_SIZE && getOverFlowListener() != null) {
                Log.e(TAG, "cancel reason is : MotionPathSize > MAX_PATH_SIZE");
                event.setAction(MotionEvent.ACTION_CANCEL);
                getOverFlowListener().onSequenceOverFlow();
            }
        }
    }
}

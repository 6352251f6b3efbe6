// Stand-in for the handwriting library's board helper: which touches may write, and how tall stored strokes reach.
package com.zhitongyunle.xh_handwriting;

import android.view.MotionEvent;

public final class HandWritingViewHelper {
    private HandWritingViewHelper() {
    }

    /** One pointer writes; more (palm, pinch) do not. */
    public static boolean canOperate(MotionEvent event) {
        return event != null && event.getPointerCount() == 1;
    }

    /** Lowest y in pixels (stroke width included) reached by strokes in {@link HandWritingView}'s JSON; 0 for none. */
    public static int getStrokeHeight(String strokes) {
        return (int) Math.ceil(HandWritingView.extent(HandWritingView.parseStrokes(strokes))[1]);
    }
}

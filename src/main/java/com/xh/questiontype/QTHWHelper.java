// Pen settings for the answer boards of a question view.
package com.xh.questiontype;

import com.zhitongyunle.xh_handwriting.HandWritingView;

public class QTHWHelper {
    /** Sets the pen colour of {@code view}; the board has no separate geometry colour. */
    public static void resetHW(HandWritingView view, int penColor, int geometryColor) {
        view.setPenColor(penColor);
    }

    /** Pen settings from the handwriting tool; -1 (or null) leaves a setting unchanged. */
    public static class HWConfig {
        private int penColor = -1;
        private float paintSizeThreshold = -1f;
        /** 1 erases, 0 writes. */
        private int actionType;

        /** The boards draw no shapes or lines, so the draw type and geometry colour are not used. */
        public void setDrawType(Integer drawType) { }
        /**
         * Setters only store values; no board changes until applyTo is called.
         */
        public void setPenColor(int penColor) { this.penColor = penColor; }
        public void setGeometryPaintColor(int color) { }
        public void setPaintSizeThreshold(float size) { this.paintSizeThreshold = size; }
        /**
         * Any value but 1, including the default 0, means writing.
         */
        public void setActionType(int actionType) { this.actionType = actionType; }

        /** Applies pen colour, pen size and eraser mode to {@code view}. */
        public void applyTo(HandWritingView view) {
            // The colour is sent only once it is set, so a config that changes only size or eraser
            // keeps the board's current colour.
            if (penColor != -1) view.setPenColor(penColor);
            view.setPenSize(paintSizeThreshold);
            // Eraser mode is set on every apply, so a config whose actionType is not 1 switches a
            // board back to writing.
            view.setEraser(actionType == 1);
        }
    }
}

// Stand-in for the handwriting toolbar library's tool state (selected tool, pen colour and size).
package com.xh.handwritingtool.bean;

import android.graphics.Color;

public class HandWritingToolMoreConfig {
    public static final int TOOL_PEN = 0;
    public static final int TOOL_ERASER = 1;

    private int selectToolIndex = TOOL_PEN;
    /** Pen colour as an ARGB value. */
    private int penColorRes = Color.BLACK;
    /** Pen width in pixels. */
    private float penSize = 4f;
    /** No shape or line tools here: both stay null. */
    private Integer drawGraphicsType;
    private Integer drawLineType;

    public int getSelectToolIndex() {
        return selectToolIndex;
    }

    public void setSelectToolIndex(int selectToolIndex) {
        this.selectToolIndex = selectToolIndex;
    }

    public int getPenColorRes() {
        return penColorRes;
    }

    public void setPenColorRes(int penColorRes) {
        this.penColorRes = penColorRes;
    }

    public float getPenSize() {
        return penSize;
    }

    public void setPenSize(float penSize) {
        this.penSize = penSize;
    }

    public Integer getDrawGraphicsType() {
        return drawGraphicsType;
    }

    public Integer getDrawLineType() {
        return drawLineType;
    }
}

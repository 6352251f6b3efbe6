package com.xh.daily.ui.model

/**
 * 手写笔画包装：题干笔迹与各小题笔迹。
 */
data class HandwritingStrokes(
    val stemStroke: String? = null,
    /** 各小题手写笔迹条目。 */
    val answerStrokes: List<StrokeEntry> = emptyList()
)

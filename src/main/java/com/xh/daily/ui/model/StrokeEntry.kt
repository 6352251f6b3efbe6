package com.xh.daily.ui.model

/**
 * 手写笔画条目。
 *
 * @property index 手写框编号。
 * @property stroke 该手写框的笔迹字符串。
 */
data class StrokeEntry(
    val index: Int,
    val stroke: String
)

package com.xh.daily.bean

/** 选区边界信息，包含滚动偏移 */
data class SelectionBoundsWithScroll(
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int,
    val scrollX: Int = 0,  // 选区时的水平滚动值
    val scrollY: Int = 0   // 选区时的垂直滚动值
)

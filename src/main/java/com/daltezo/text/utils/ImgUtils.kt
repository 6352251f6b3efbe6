// Stand-in for the rich-text library's ImgUtils: LaTeX to bitmap.
package com.daltezo.text.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface

/** No formula renderer: the LaTeX source is drawn as one line of text, so callers get a bitmap of a plausible width. */
object ImgUtils {
    @Suppress("UNUSED_PARAMETER")
    fun latex2Bitmap(latex: String, color: Int, style: Int, textSize: Float, typeface: Typeface?, ratio: Float): Bitmap? {
        if (latex.isBlank()) return null
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.color = color
            it.textSize = textSize
            it.typeface = typeface
        }
        // Width is the measured advance of the whole string; height spans ascent to descent, e.g.
        // ascent -30 and descent 8 give 38 px. Both are at least 1, since createBitmap rejects
        // zero sizes.
        val width = paint.measureText(latex).toInt().coerceAtLeast(1)
        val height = (paint.fontMetrics.descent - paint.fontMetrics.ascent).toInt().coerceAtLeast(1)
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
            // A baseline at -ascent puts the tops of the tallest glyphs at y 0.
            Canvas(it).drawText(latex, 0f, -paint.fontMetrics.ascent, paint)
        }
    }
}

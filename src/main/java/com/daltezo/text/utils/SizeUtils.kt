/*
 * Converts between dp, sp and pixels with the system display metrics, reads screen size and
 * dimension resources, parses size strings, and fits scaled image sizes into optional maximum
 * bounds. adaptationDimens first rounds every input to an even integer with oddIntToUpperEven and
 * multiplies the source size. It then either scales both sides by one ratio or hands off to
 * adaptationMaxWidth or adaptationMaxHeight. The screen and dimension helpers read
 * PowerTextCore.context.
 */
package com.daltezo.text.utils

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager
import com.daltezo.text.PowerTextCore

object SizeUtils {

    /**
     * Uses the system display metrics rather than a per-activity Context; at density 2.0, 10dp
     * gives 20px.
     */
    fun dp2px(dpVal: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dpVal,
            Resources.getSystem().displayMetrics
        )
    }

    /**
     * Plain division with no rounding, so 25px at density 2.0 gives 12.5dp.
     */
    fun px2dp(pxVal: Float): Float {
        return pxVal / Resources.getSystem().displayMetrics.density
    }

    /**
     * The sp unit also applies the font scale, so density 2.0 with font scale 1.15 turns 10sp into
     * 23px.
     */
    fun sp2px(spVal: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            spVal,
            Resources.getSystem().displayMetrics
        )
    }

    fun px2sp(pxVal: Float): Float {
        return pxVal / Resources.getSystem().displayMetrics.scaledDensity
    }

    fun getScreenWidth(): Int {
        val metric = DisplayMetrics()
        // Without a window service, getMetrics is skipped and the fresh DisplayMetrics returns a
        // width of 0.
        val wm = PowerTextCore.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        wm?.defaultDisplay?.getMetrics(metric)

        // return size in pixels
        return metric.widthPixels
    }

    fun getScreenHeight(): Int {
        val metric = DisplayMetrics()
        val wm = PowerTextCore.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        wm?.defaultDisplay?.getMetrics(metric)

        // return size in pixels
        return metric.heightPixels
    }

    /**
     * Trims, strips a trailing px and parses, so " 12px " gives 12f. Empty, blank or unparsable
     * input gives -1f, which is the same value the string "-1" parses to.
     */
    fun sizeToFloat(size: String): Float {
        try {
            if (!TextUtils.isEmpty(size)) {
                return if (size.trim().endsWith("px")) {
                    size.trim().substring(0, size.trim().length - 2).toFloat()
                } else {
                    size.trim().toFloat()
                }
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
        return -1f
    }

    fun getDimensionPixelSize(id: Int): Int {
        return PowerTextCore.context.resources.getDimensionPixelSize(id)
    }

    /**
     * 根据原本的大小与倍增系数计算适配后的大小，并按最大宽高等比缩放。
     * @param srcWidth Float 原始的宽度
     * @param srcHeight Float 原始的高度
     * @param multi Float 比例/倍增系数
     * @param imgMaxWidthPx Float 最大宽度，单位：像素
     * @param imgMaxHeightPx Float 最大高度，单位：像素
     * @return IntArray 宽高适配后的数组，格式为：[imgWidth, imgHeight]
     */
    fun adaptationDimens(
        srcWidth: Float,
        srcHeight: Float,
        multi: Float,
        imgMaxWidthPx: Float,
        imgMaxHeightPx: Float
    ): IntArray {
        /* 计算原本倍增后适配的精确大小 */
        // 适配原本的宽度
        val adaptationWidth = if (srcWidth > 0) {
            (oddIntToUpperEven(srcWidth) * multi).toInt()
        } else {
            -1
        }
        // 适配原本的高度
        val adaptationHeight = if (srcHeight > 0) {
            (oddIntToUpperEven(srcHeight) * multi).toInt()
        } else {
            -1
        }

        // 获取最大限制宽度
        val adaptationMaxWidthPx = if (imgMaxWidthPx > 0) {
            // Limits are rounded like the source sizes, so a limit of 0.5 becomes 1 and 301
            // becomes 302.
            oddIntToUpperEven(imgMaxWidthPx)
        } else {
            -1
        }
        // 获取最大限制高度
        val adaptationMaxHeightPx = if (imgMaxHeightPx > 0) {
            oddIntToUpperEven(imgMaxHeightPx)
        } else {
            -1
        }

        // When both sides are over set limits, both are scaled by the smaller ratio to keep the
        // aspect ratio. Source 400x300 with multi 2 gives 800x600; limits 400x400 give ratios 0.5
        // and 0.67, so the result is 400x300.
        return if (adaptationMaxWidthPx > 0
            && adaptationMaxHeightPx > 0
            && adaptationWidth > adaptationMaxWidthPx
            && adaptationHeight > adaptationMaxHeightPx
        ) {
            val adaptationRate = minOf(
                (adaptationMaxWidthPx / adaptationWidth.toFloat()),
                (adaptationMaxHeightPx / adaptationHeight.toFloat())
            )
            val tempAdaptationWidth = (adaptationWidth * adaptationRate).toInt()
            val tempAdaptationHeight = (adaptationHeight * adaptationRate).toInt()
            intArrayOf(tempAdaptationWidth, tempAdaptationHeight)
        } else if (1 <= adaptationMaxWidthPx && adaptationMaxWidthPx < adaptationWidth) {
            // The width is over its limit, but not both sides are over set limits. For example,
            // 800x200 with a 400 width limit gives 400x100.
            adaptationMaxWidth(adaptationMaxWidthPx, adaptationWidth, adaptationHeight)
        } else if (1 <= adaptationMaxHeightPx && adaptationMaxHeightPx < adaptationHeight) {
            // Here the width fits or has no limit; 300x400 with a 200 height limit gives 150x200.
            adaptationMaxHeight(adaptationMaxHeightPx, adaptationHeight, adaptationWidth)
        } else {
            // No limit is exceeded, so the scaled sizes are returned unchanged, including -1 for a
            // non-positive source side.
            intArrayOf(adaptationWidth, adaptationHeight)
        }
    }

    /**
     * Parameters run limit, height, width, but the result is ordered [width, height], with the
     * width truncated after scaling.
     */
    private fun adaptationMaxHeight(
        adaptationMaxHeightPx: Int,
        adaptationHeight: Int,
        adaptationWidth: Int
    ): IntArray {
        val maxHeightRate = adaptationMaxHeightPx * 1.0f / adaptationHeight
        val maxHeightWidth =
            (adaptationWidth * maxHeightRate).toInt()
        return intArrayOf(maxHeightWidth, adaptationMaxHeightPx)
    }

    private fun adaptationMaxWidth(
        adaptationMaxWidthPx: Int,
        adaptationWidth: Int,
        adaptationHeight: Int
    ): IntArray {
        val maxWidthRate = adaptationMaxWidthPx * 1.0f / adaptationWidth
        val maxWidthHeight = (adaptationHeight
                * maxWidthRate).toInt()
        return intArrayOf(adaptationMaxWidthPx, maxWidthHeight)
    }

    /**
     * Truncates, then rounds an odd result up to the next even number: 2.7 gives 2, 3.2 gives 4
     * and 5 gives 6. Any value from 0 to 1 gives 1.
     */
    fun oddIntToUpperEven(number: Float): Int {
        if (0 <= number && number <= 1) return 1
        val num = number.toInt()
        return when (num and 1) {
            0 -> num // 偶数
            else -> num + 1
        }
    }

}

/*
 * Gives a question view's scroll header a compact retained height of 32dp and a bottom margin of
 * 0dp. The change runs in a runnable posted to the view, and a failure is logged rather than
 * thrown.
 */
package com.xh.daily.view

import android.content.Context
import android.util.Log
import android.util.TypedValue
import com.xh.questiontype.QTQuestionView

object TopicTrainingQuestionScrollHeaderHelper {

    private const val COMPACT_LIMIT_HEIGHT_DP = 32f
    private const val LIMIT_MARGIN_BOTTOM_DP = 0f
    private const val QT_SCROLL_HEADER_FIELD_NAME = "mQTScrollHeader"

    /**
     * 设置题目滚动 header 的保留高度和底部间距，失败时仅记录日志。
     */
    fun applyCompactLimit(questionView: QTQuestionView) {
        // Posting defers the change to the view's message queue. Any Throwable from the setters is
        // caught and only logged.
        questionView.post {
            try {
                val limitHeight = questionView.context.dpToPx(COMPACT_LIMIT_HEIGHT_DP)
                val limitMarginBottom = questionView.context.dpToPx(LIMIT_MARGIN_BOTTOM_DP)
                questionView.setScrollHeaderLimitHeight(limitHeight)
                questionView.setScrollHeaderLimitMarginBottom(limitMarginBottom)
            } catch (throwable: Throwable) {
                Log.w("TopicTrainingQuestion", "apply compact scroll header limit failed", throwable)
            }
        }
    }

    /**
     * Converts using the display density and truncates the result; for example, 32dp at density
     * 2.75 gives 88px.
     */
    private fun Context.dpToPx(dp: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            resources.displayMetrics
        ).toInt()
    }
}

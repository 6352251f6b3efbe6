// Stand-in for the question-type library's AsyncStrokeTools: loads saved strokes into a board.
package com.xh.questiontype.utils

import com.xh.questiontype.factor.QTHandWriteViewFactor
import com.zhitongyunle.xh_handwriting.HandWritingView
import com.zhitongyunle.xh_handwriting.HandWritingViewHelper

/** Loads at once, on the calling thread, and grows the board to fit the strokes. */
object AsyncStrokeTools {
    /** Only stroke JSON is loaded; a .hw path or URL left in stuReply is skipped. */
    @Suppress("UNUSED_PARAMETER")
    fun asyncRestoreStroke(view: HandWritingView, index: Int, height: Int, append: Boolean, strokes: String?) {
        val json = strokes?.trim() ?: return
        if (!json.startsWith("[") && !json.startsWith("{")) return
        view.setStrokes(json)
        val strokeHeight = HandWritingViewHelper.getStrokeHeight(json)
        if (strokeHeight > height) QTHandWriteViewFactor.resetHandWritingHeight(view, strokeHeight)
    }
}

// Stand-in for the question-type library's QTHandWriteViewFactor: answer boards, their heights and their link to the replies.
package com.xh.questiontype.factor

import android.content.res.Resources
import android.view.ViewGroup
import android.widget.LinearLayout
import com.xh.questiontype.bean.QTResultEntity
import com.xh.questiontype.utils.AsyncStrokeTools
import com.zhitongyunle.xh_handwriting.HandWritingView

object QTHandWriteViewFactor {
    private val density = Resources.getSystem().displayMetrics.density

    /** Board height of a fill-in sub-answer, in px. */
    @JvmField
    var sDefSubHeight = (120 * density).toInt()

    /** Board height of a handwriting answer (one height level), in px. */
    @JvmField
    var sDefScienceHeight = (240 * density).toInt()

    /** From now on every change of the strokes of [view] is stored in [result]'s stuReply. */
    @Suppress("UNUSED_PARAMETER")
    fun addHWChangedAndGeometryListener(view: HandWritingView, result: QTResultEntity, changeType: Int) {
        view.setOnStrokesChangedListener { strokes -> result.stuReply = strokes }
    }

    fun resetHandWritingHeight(view: HandWritingView, height: Int) {
        view.minimumHeight = height
        view.layoutParams?.let {
            it.height = height
            view.layoutParams = it
        }
    }

    /**
     * Adds a board showing [result]'s strokes to [parent], tagged "qt_board_<index>". An editable
     * board writes its strokes into [result]; the other one ignores touches.
     */
    fun addBoard(parent: LinearLayout, result: QTResultEntity, editable: Boolean) {
        val board = HandWritingView(parent.context)
        board.tag = "qt_board_${result.index}"
        board.minimumHeight = sDefScienceHeight
        AsyncStrokeTools.asyncRestoreStroke(board, result.index, sDefScienceHeight, false, result.stuReply)
        board.isEditable = editable
        parent.addView(board, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, board.minimumHeight))
        if (editable) addHWChangedAndGeometryListener(board, result, 258)
    }
}

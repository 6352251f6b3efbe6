// Stand-in for the question-type library's QTDoingFactor: choice options that can be picked, and choice marking.
package com.xh.questiontype.factor

import android.content.Context
import android.graphics.Color
import android.util.SparseArray
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTQuestionAnswer
import com.xh.questiontype.bean.QTResultEntity
import com.xh.questiontype.utils.QTQuestionUtils
import com.zhitongyunle.xh_handwriting.HandWritingView

object QTDoingFactor {
    fun initAddSingleChoiceLayout(
        context: Context, parent: LinearLayout?, answer: QTQuestionAnswer,
        results: SparseArray<QTResultEntity>?, clickable: Boolean
    ) = addChoices(context, parent, answer, results, clickable, false)

    fun initAddMultiChoiceLayout(
        context: Context, parent: LinearLayout?, answer: QTQuestionAnswer,
        results: SparseArray<QTResultEntity>?, clickable: Boolean
    ) = addChoices(context, parent, answer, results, clickable, true)

    /**
     * Adds one row of options A, B, ... (optionsNum of them, at least up to the last letter of the
     * reference answer, 4 by default). Each option is a TextView tagged "qt_option_<letter>";
     * clicking it stores the picked letters (e.g. "AC") in the reply's stuReply.
     */
    private fun addChoices(
        context: Context, parent: LinearLayout?, answer: QTQuestionAnswer,
        results: SparseArray<QTResultEntity>?, clickable: Boolean, multi: Boolean
    ) {
        val result = results?.get(answer.index) ?: results?.get(0) ?: return
        val last = QTQuestionUtils.choiceLetters(answer.answerContent).lastOrNull() ?: 'A'
        val count = maxOf(if (answer.optionsNum > 0) answer.optionsNum else 4, last - 'A' + 1)
        val row = LinearLayout(context)
        val options = ('A' until 'A' + count).map { letter ->
            TextView(context).apply {
                text = letter.toString()
                tag = "qt_option_$letter"
                textSize = 22f
                gravity = Gravity.CENTER
                setPadding(36, 12, 36, 12)
                row.addView(this)
            }
        }
        fun show() = options.forEach {
            it.isSelected = it.text in (result.stuReply ?: "")
            it.setBackgroundColor(if (it.isSelected) Color.rgb(0xBB, 0xD6, 0xFF) else Color.TRANSPARENT)
        }
        if (clickable) options.forEach { option ->
            option.setOnClickListener {
                val letter = option.text.toString()
                val picked = result.stuReply ?: ""
                result.stuReply = when {
                    !multi -> letter
                    letter in picked -> picked.replace(letter, "")
                    else -> QTQuestionUtils.choiceLetters(picked + letter)
                }
                show()
            }
        }
        show()
        parent?.addView(row)
    }

    /** The answers carry no picture in this app's data (see QTQuestionUtils.getQTAnswerImg). */
    @Suppress("UNUSED_PARAMETER")
    fun initAnswerImg(
        view: HandWritingView, imgTv: TextView, moveTv: TextView, root: FrameLayout,
        result: QTResultEntity, url: String, width: Int, height: Int, type: Int
    ) {
    }

    /** Marks a choice question's answered replies: 1 right, 2 wrong (same letters as the reference). */
    fun autoProofread(question: QTQuestion) {
        val entity = question.qtQuestionEntity ?: return
        if (entity.questionContent?.questionSystemType != 1) return
        val answer = QTQuestionUtils.getQuestionAnswer(entity, 0) ?: return
        val result = entity.resultDataSparse?.let { it.get(answer.index) ?: it.get(0) } ?: return
        if (result.stuReply.isNullOrEmpty()) return
        val right = QTQuestionUtils.choiceLetters(result.stuReply) == QTQuestionUtils.choiceLetters(answer.answerContent)
        result.proofreadResult = if (right) 1 else 2
    }
}

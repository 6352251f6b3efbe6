// Stand-in for the question-type library's built-in scenes (doing, self-marking, review).
package com.xh.questiontype.scene

import android.graphics.Color
import android.util.SparseArray
import android.widget.LinearLayout
import android.widget.TextView
import com.xh.questiontype.bean.QTQuestionAnswer
import com.xh.questiontype.bean.QTResultEntity
import com.xh.questiontype.factor.QTDoingFactor
import com.xh.questiontype.factor.QTHandWriteViewFactor
import com.xh.questiontype.utils.JsoupBuilderUtils
import com.xh.questiontype.utils.QTQuestionUtils

/**
 * Doing (scene type 1): choice options or handwriting boards. Self-marking (2): the replies read-only,
 * the reference answers and right/wrong buttons (tags "qt_mark_right_<position>", "qt_mark_wrong_<position>").
 * Review (4 and others): the replies, the reference answers and the marks.
 */
class QTDefaultScene : QTBaseScene() {
    override fun layoutId(): Int = 0

    override fun initView() {
        val parent = mSceneRoot as LinearLayout
        val answers = mQuestionContent.answerFileList ?: return
        val results = mCurrentQuestionEntity.resultDataSparse
            ?: SparseArray<QTResultEntity>().also { mCurrentQuestionEntity.resultDataSparse = it }
        answers.forEachIndexed { position, answer ->
            if (results[position] == null) results.put(position, QTResultEntity().apply {
                index = answer.index
                inputType = answer.inputType
                stuReply = ""
            })
        }
        val doing = mQTQuestion.sceneType == 1
        if (mQuestionContent.questionSystemType == 1) {
            val answer = answers.firstOrNull() ?: return
            if (QTQuestionUtils.isMultiChoice(mQTQuestion)) {
                QTDoingFactor.initAddMultiChoiceLayout(mContext, parent, answer, results, doing)
            } else {
                QTDoingFactor.initAddSingleChoiceLayout(mContext, parent, answer, results, doing)
            }
            if (!doing) addMarkRow(parent, 0, answer, results[answer.index] ?: results[0])
            return
        }
        answers.forEachIndexed { position, answer ->
            val result = results[position]
            if (answers.size > 1) parent.addView(TextView(mContext).apply { text = "(${position + 1})" })
            when {
                answer.inputType == 3 -> QTHandWriteViewFactor.addBoard(parent, result, doing)
                !doing -> parent.addView(TextView(mContext).apply { text = result.stuReply })
            }
            if (!doing) addMarkRow(parent, position, answer, result)
        }
    }

    private fun addMarkRow(parent: LinearLayout, position: Int, answer: QTQuestionAnswer, result: QTResultEntity) {
        val row = LinearLayout(mContext)
        row.addView(TextView(mContext).apply {
            textSize = 18f
            text = JsoupBuilderUtils.fromHtml("答案: " + (answer.answerContent ?: ""))
        })
        if (mQTQuestion.sceneType != 2) {
            row.addView(TextView(mContext).apply {
                textSize = 18f
                text = when (result.proofreadResult.toInt()) {
                    1 -> "  ✔"
                    3 -> "  半对"
                    0 -> ""
                    else -> "  ✘"
                }
            })
        } else {
            val buttons = listOf(1, 2).map { mark ->
                TextView(mContext).apply {
                    text = if (mark == 1) "  对  " else "  错  "
                    textSize = 18f
                    tag = (if (mark == 1) "qt_mark_right_" else "qt_mark_wrong_") + position
                    row.addView(this)
                }
            }
            fun show() = buttons.forEachIndexed { i, button ->
                button.isSelected = result.proofreadResult.toInt() == i + 1
                button.setBackgroundColor(if (button.isSelected) Color.rgb(0xBB, 0xD6, 0xFF) else Color.TRANSPARENT)
            }
            buttons.forEachIndexed { i, button ->
                button.setOnClickListener {
                    result.proofreadResult = (i + 1).toByte()
                    result.sectionProofreadResult = (i + 1).toByte()
                    show()
                }
            }
            show()
        }
        parent.addView(row)
    }
}

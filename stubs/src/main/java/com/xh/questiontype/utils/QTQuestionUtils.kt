// Stand-in for the question-type library's QTQuestionUtils: lookups on questions, answers and replies.
package com.xh.questiontype.utils

import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTQuestionAnswer
import com.xh.questiontype.bean.QTQuestionContent
import com.xh.questiontype.bean.QTQuestionEntity
import com.xh.questiontype.bean.QTResultEntity

/** Picture under an answer board. */
class QTAnswerImg(val answerImgUrl: String, val answerImgWidth: Int, val answerImgHeight: Int)

object QTQuestionUtils {
    /** Answer at position [index] of the answer list. */
    fun getQuestionAnswer(content: QTQuestionContent, index: Int): QTQuestionAnswer? =
        content.answerFileList?.getOrNull(index)

    fun getQuestionAnswer(entity: QTQuestionEntity, index: Int): QTQuestionAnswer? =
        getQuestionAnswer(entity.questionContent, index)

    /** Multiple choice when the reference answer names more than one option. */
    fun isMultiChoice(question: QTQuestion): Boolean =
        choiceLetters(getQuestionAnswer(question.qtQuestionEntity, 0)?.answerContent).length > 1

    fun getResultEntity(entity: QTQuestionEntity, index: Int): QTResultEntity? =
        entity.resultDataSparse?.get(index)

    /** The answers carry no picture in this app's data. */
    @Suppress("UNUSED_PARAMETER")
    fun getQTAnswerImg(content: QTQuestionContent, answer: QTQuestionAnswer): QTAnswerImg? = null

    /** True when some answer is written by hand (inputType 3). */
    fun isHWSubject(entity: QTQuestionEntity): Boolean =
        entity.questionContent?.answerFileList?.any { it.inputType == 3 } == true

    @Suppress("UNUSED_PARAMETER")
    fun isStuReplyEmpty(content: QTQuestionContent, result: QTResultEntity?): Boolean =
        result?.stuReply.isNullOrEmpty()

    fun isQTQuestionAnswerInputType(content: QTQuestionContent, index: Int, type: Int): Boolean =
        getQuestionAnswer(content, index)?.inputType == type

    /** Option letters in [text], sorted and without duplicates: "<p>c, A</p>" gives "AC". */
    fun choiceLetters(text: String?): String =
        (text ?: "").replace(Regex("<[^>]*>|&\\w+;"), "").uppercase()
            .filter { it in 'A'..'Z' }.toSortedSet().joinToString("")
}

/*
 * Wraps one question content and a list of entities into a QTQuestion for the shared question-type
 * library, with answers shown and client type 0.
 */
package com.xh.daily.util

import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTQuestionContent
import com.xh.questiontype.bean.QTQuestionEntity

object QuestionUtils {
    const val HANDWRITE_ANSWER_TYPE = 1


    /**
     * 获取公共题型库试题数据
     */
    @JvmStatic
    fun getQtQuestion(
        questionContent: QTQuestionContent,
        qtQuestionEntityList: List<QTQuestionEntity>
    ): QTQuestion {
        val question = QTQuestion()
        question.setShowAnswer(true)
        // A fresh entity carries questionContent, and the given list is set separately.
        val entity = QTQuestionEntity()
        entity.questionContent = questionContent
        question.setQTQuestionEntity(entity)
        question.setQTQuestionEntityList(qtQuestionEntityList)
        question.setClientType(0)
        return question
    }
}

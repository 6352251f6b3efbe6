/*
 * Builds the context for one question, joining it with its parent from the same list when there is
 * one.
 */
package com.xh.daily.util

import com.xh.daily.bean.QuestionContextBean
import com.xh.daily.network.response.DailyDrillQuestion

object QuestionContextBuilder {

    /**
     * A null, blank or "0" parent id counts as no parent.
     */
    fun build(currentItem: DailyDrillQuestion, allQuestions: List<DailyDrillQuestion>): QuestionContextBean {

        /**
         * 判断是否有父题，及父题ID
         */
        val parentQuestionId = currentItem.parentQuestionId?.takeIf { it.isNotBlank() && it != "0" }

        /**
         * 有父题，查找父题，返回上下题
         */
        if (parentQuestionId != null) {
            // If the parent id is set but not found in allQuestions, the code falls through to the
            // single-question result.
            val parentQuestion = allQuestions.find { it.questionId == parentQuestionId }
            // Example: parent "A" and child "B" give the id "A,B", with stems and answers joined
            // by a newline and null parts treated as empty.
            if (parentQuestion != null) {
                //有父题，拼接上下题
                return QuestionContextBean(
                    question_id = parentQuestion.questionId + "," + currentItem.questionId,
                    question_content = (parentQuestion.stemContent ?: "") + "\n" + (currentItem.stemContent ?: ""),
                    question_answer = (parentQuestion.answerContent ?: "") + "\n" + (currentItem.answerContent ?: "")
                )
            }
        }

        /**
         * 没有父题
         */
        return QuestionContextBean(
            question_id = currentItem.questionId ?: "",
            question_content = currentItem.stemContent ?: "",
            question_answer = currentItem.answerContent ?: ""
        )
    }
}

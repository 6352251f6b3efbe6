/*
 * Immutable triple of question id, content and answer, all non-null strings.
 */
package com.xh.daily.bean

data class QuestionContextBean(
    val question_id:String,
    val question_content:String,
    val question_answer:String
)

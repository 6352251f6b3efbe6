/*
 * Holds one answer submission with snake_case fields, where only check_type and the content fields
 * are required, while date, questionId, subject and studentName are var so they can be set after
 * construction.
 */
package com.xh.daily.ui.model

data class TopicTrainingSubmitAnswerRequest(
    val question_type: String,
    val answer_content: String,
    val note_content: String? = null,
    val check_type: Int,
    val client_result: String? = null,
    val cost_time: Long? = null,
    var date: String? = null,  // 作答日期
    var questionId: String? = null,  // 题目ID
    var subject: Int? = null,  // 科目类型
    val is_unlock_analysis: Boolean = false,
    // 孩子姓名
    var studentName: String? = null
)

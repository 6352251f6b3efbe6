/*
 * One message with role, content, attachments and the question it concerns; scenario defaults to
 * empty.
 */
package com.xh.daily.bean

data class MessageBean(
    val role: String,
    val content: String,
    var attachments : MutableList<Attachment> ,
    val created_at: String,
    val mode: Int,
    val question_id: String,
    val question_content: String,
    val question_answer: String,
    val scenario: String = ""
)

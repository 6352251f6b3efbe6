package com.xh.daily.ui.model

/**
 * 题目解析出的答案 payload 以及原始 noteContent。
 */
data class TopicTrainingResolvedAnswerPayload(
    val questionId: String,
    val payload: TopicTrainingAnswerPayload,
    val noteContent: String? = null,
)

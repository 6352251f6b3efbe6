package com.xh.daily.ui.model

/**
 * 统一结构化答案中的子题项。
 */
data class TopicTrainingUnifiedSubQuestionAnswer(
    val questionId: String,
    val answerType: Int,
    val studentAnswer: String,
    val annotationUrl: String? = null,
    val right: Int = 0,
)

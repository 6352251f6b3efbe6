package com.xh.daily.ui.model

/**
 * 统一结构化答案。
 */
data class TopicTrainingUnifiedStudentAnswer(
    val answerType: Int,
    val scene: Int,
    val studentAnswer: String,
    val annotationUrl: String? = null,
)

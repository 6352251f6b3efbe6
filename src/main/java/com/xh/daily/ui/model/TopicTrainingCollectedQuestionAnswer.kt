/*
 * Pairs a question id with the answers collected for it.
 */
package com.xh.daily.ui.model

data class TopicTrainingCollectedQuestionAnswer(
    val questionId: String,
    val collected: CollectedAnswers,
)

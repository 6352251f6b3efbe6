/*
 * Plain holder for one day's drill task figures for a student and subject, with no logic of its
 * own.
 */
package com.xh.daily.network.response

/**
 * All properties default to null, so callers must null-check each one; the questions list may also
 * contain null items.
 */
data class DailyDrillTaskResponseDTO(
    var bonusRewardDesc: String? = null,
    var completedCount: Int? = null,
    var consecutiveCorrectCount: Int? = null,
    var correctCount: Int? = null,
    var date: String? = null,
    var isEffectiveStudy: Boolean? = null,
    var points: Int? = null,
    var questions: List<QuestionTaskItemDTO?>? = null,
    var streak: Int? = null,
    var studentId: Long? = null,
    var subject: Int? = null,
    var subjectName: String? = null,
    var totalCount: Int? = null,
    var unAnsweredCount: Int? = null,
    var wrongCount: Int? = null
)

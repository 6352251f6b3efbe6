/*
 * Describes one group submission: child questions with their collected answers, plus separately
 * collected note answers and type flags.
 */
package com.xh.daily.network.request

import com.xh.daily.ui.model.CollectedAnswers

data class GroupSubmitSpec(
    val submitQuestionId: String,
    val questionType: String,
    val checkType: Int,
    val childQuestions: List<GroupSubmitQuestion>,
    val noteCollected: CollectedAnswers,
    val targetSceneType: Int,
    val isComposite: Boolean
)

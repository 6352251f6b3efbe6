/*
 * Pairs a question ID with the answers collected for it.
 */
package com.xh.daily.network.request

import com.xh.daily.ui.model.CollectedAnswers

data class GroupSubmitQuestion(
    val questionId: String,
    val collected: CollectedAnswers
)

/*
 * Mutable holder for an answer summary: the answer and note text, self-check and system results,
 * total seconds, and the attempt list.
 */
package com.xh.daily.network.response

data class AnswerSummaryResponse(
    var answerContent: String? = null,
    var attemptIndex: Int? = null,
    var noteContent: String? = null,
    var selfCheckResult: String? = null,
    var systemResult: String? = null,
    var totalTimeSeconds: Int? = null,
    var attempts: List<AttemptItem>? = null,
)

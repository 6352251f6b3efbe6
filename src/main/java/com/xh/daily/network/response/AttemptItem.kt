/*
 * Mutable record of one answer attempt: its index, time taken, points earned, correctness and
 * revise flags, and the submitted answer.
 */
package com.xh.daily.network.response

data class AttemptItem(
    var attemptIndex: Int? = null,
    var costTime: Long? = null,
    var earnedPoints: Int? = null,
    var isCorrect: Boolean? = null,
    var isRepeatRevise: Boolean? = null,
    var proofreadResult: Int? = null,
    var selfCheckStatus: String? = null,
    var studentAnswer: String? = null,
    var submitTime: Long? = null,
)

/*
 * Holds one day's point breakdown: base, bonus and day-total scores, plus question counts and
 * check statuses.
 */
package com.xh.daily.network.response

/**
 * Every field defaults to null, so the class can be built with no arguments, and unset values stay
 * null.
 */
data class DailyPointDetailItem(
    var baseScore: Int? = null,
    var bonusScore: Int? = null,
    var checkStatus: String? = null,
    var date: String? = null,
    var dayTotalScore: Int? = null,
    var streak: Int? = null,
    var proofreadResult: Int? = null,
    var selfCheckStatus: String? = null,
    var totalCount: Int? = null,
    var wrongCount: Int? = null,
    var completedCount: Int? = null,
    var correctCount: Int? = null
)

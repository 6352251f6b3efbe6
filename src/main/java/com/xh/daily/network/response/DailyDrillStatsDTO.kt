/*
 * Carries daily drill summary counts and rates as nullable, mutable values that default to null.
 */
package com.xh.daily.network.response

/**
 * Equality and copy cover all eleven properties, including rank and streakDays.
 */
data class DailyDrillStatsDTO(
    var correct: Int? = null,
    var correctRate: Int? = null,
    var done: Int? = null,
    var streak: Int? = null,
    var streakDesc: String? = null,
    var totalDays: Int? = null,
    var weeklyWrong: Int? = null,
    var weeklyWrongChange: Int? = null,
    var wrong: Int? = null,
    var rank: Int? = null,
    var streakDays: Int? = null
)

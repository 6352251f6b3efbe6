/*
 * Carries one subject's monthly drill points, split into base and bonus, plus streak and detail
 * items; every field defaults to null.
 */
package com.xh.daily.network.response

data class DailyDrillPointsDTO(
    /** 基础积分 */
    var basePoints: Int? = null,
    /** 额外积分 */
    var bonusPoints: Int? = null,
    /** 连续天数 */
    var currentStreak: Int? = null,
    /** 积分明细 */
    var details: List<DailyPointDetailItem>? = null,
    /** 月份 */
    var month: String? = null,
    /** 科目编码 */
    var subject: Int? = null,
    /** 总积分 */
    var totalPoints: Int? = null
)

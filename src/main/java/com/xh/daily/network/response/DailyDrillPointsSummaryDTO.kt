/*
 * A monthly points and streak summary for one subject, without details; implementing Serializable
 * lets Java serialization carry it.
 */
package com.xh.daily.network.response

import java.io.Serializable

data class DailyDrillPointsSummaryDTO(
    /** 连续天数 */
    var currentStreak: Int? = null,
    /** 月份 */
    var month: String? = null,
    /** 科目编码 */
    var subject: Int? = null,
    /** 总积分 */
    var totalPoints: Int? = null,
) : Serializable

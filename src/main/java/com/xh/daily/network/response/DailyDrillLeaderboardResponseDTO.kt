package com.xh.daily.network.response

/**
 * Every field is nullable and defaults to null, so a response missing any key still builds.
 * Readers must null-check each field, including an absent list.
 */
data class DailyDrillLeaderboardResponseDTO(
    /** 榜单标题 */
    var boardTitle: String? = null,
    /** 上月排名 */
    var lastMonthRank: Int? = null,
    /** 当前学科月度排行榜列表 */
    var list: List<LeaderboardItemDTO>? = null,
    /** 月份 */
    var month: String? = null,
    /** 当前准确率 */
    var myAccuracyRate: String? = null,
    /** 当前学科的积分 */
    var myPoints: Int? = null,
    /** 当前排名 */
    var myRank: Int? = null,
    /** 连续天数 */
    var myStreakDays: Int? = null,
    /** 排名变化数 */
    var rankChange: Int? = null,
    /** 排名变化文本 */
    var rankChangeText: String? = null,
    /** 学校 ID */
    var schoolId: Long? = null,
    /** 学校名称 */
    var schoolName: String? = null,
    /** 科目编码 */
    var subject: Int? = null,
    /** 科目名称 */
    var subjectName: String? = null
)

package com.xh.daily.network.response

/**
 * 排行榜项
 */
data class LeaderboardItemDTO(
    /** 正确率 */
    var accuracyRate: String? = null,

    /** 班级 */
    var className: String? = null,

    /** 是否当前用户 */
    var isMe: Boolean? = null,

    /** 积分 */
    var points: Int? = null,

    /** 排名 */
    var rank: Int? = null,

    /** 学校 */
    var schoolName: String? = null,

    /** 连续天数 */
    var streakDays: Int? = null,

    /** 学生 ID */
    var studentId: Long? = null,

    /** 姓名 */
    var studentName: String? = null
)

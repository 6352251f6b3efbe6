package com.xh.daily.network.request

/**
 * @description : 每日一练问题反馈 DTO
 */
data class DailyDrillFeedbackCreateDTO(
    /** 应用版本号 */
    var appVersion: String? = null,
    /** 日期 */
    var date: String? = null,
    /** 设备信息 */
    var device: String? = null,
    /** 反馈项列表 */
    var feedbacks: List<FeedbackItem>? = null,
    /** 包名 */
    var packageName: String? = null,
    /** 题目 ID */
    var questionId: String? = null,
    /** 科目 ID */
    var subject: Int? = null
)

package com.xh.daily.bean

/**
 * 学科角标单项。
 */
data class SubjectBadgeItem(
    var badgeCount: Int? = null,
    var completedCount: Int? = null,
    var hasUnfinished: Boolean? = null,
    var subject: Int? = null,
    var subjectName: String? = null,
    var totalCount: Int? = null,
    var iconUrl: String? = null
)

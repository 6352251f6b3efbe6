/*
 * Per-date, per-student subject badge data, with every field nullable and defaulting to null.
 */
package com.xh.daily.bean

data class DailyDrillBadgeResponseDTO(
    // 日期
    var date:String? = null,
    // 当前学生id
    var studentId:Long? = null,
    // 各科目角标数据列表
    var subjects:List<SubjectBadgeItem>? = null,
)

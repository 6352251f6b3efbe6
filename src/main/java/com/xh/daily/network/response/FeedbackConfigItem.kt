package com.xh.daily.network.response

/**
 * 反馈配置项
 */
data class FeedbackConfigItem(
    var groupName: String? = null,

    var options: List<String>? = null,

    var subType: Int? = null
)

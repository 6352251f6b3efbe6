package com.xh.daily.network.response

/**
 * 任务中的单道题目项
 */
data class QuestionTaskItemDTO(
    var catalogId: String? = null,

    var costTime: Long? = null,

    var hintStep: Int? = null,

    var isCorrect: Boolean? = null,

    var isUnlockedAnalysis: Boolean? = null,

    var questionDetail: DailyDrillQuestion? = null,

    var questionId: String? = null,

    var selfCheckStatus: String? = null,

    var specialBookId: String? = null,

    var specialCatalogId: String? = null,

    var status: String? = null,

    var topic: String? = null
)

/*
 * Groups a drill's answer summary, current question, question list, record, catalog name and book
 * id, each nullable and null by default.
 */
package com.xh.daily.network.response

data class DailyDrillDetailDTO(
    var answer: AnswerSummaryResponse? = null,
    var question: DailyDrillQuestion? = null,
    var questionList: List<DailyDrillQuestion>? = null,

    var record: DailyDrillRecord? = null,
    var catalogName: String? = null,
    var bookId: String? = null,
)

/*
 * Pairs a question view with its question, its index in the current group, a composite-child flag
 * and an optional source item.
 */
package com.xh.daily.view

import com.xh.daily.network.response.DailyDrillQuestion
import com.xh.questiontype.QTQuestionView
import com.xh.questiontype.bean.QTQuestion

data class TopicTrainingActiveQuestionTarget(
    val questionView: QTQuestionView,
    val question: QTQuestion,
    val indexInCurrentGroup: Int,
    val isCompositeChild: Boolean,
    val sourceItem: DailyDrillQuestion?,
)

/*
 * Callbacks that deliver the main screen's topic, feedback options and points summary to the view.
 */
package com.xh.daily.ui

import com.xh.daily.baseview.IBaseActView
import com.xh.daily.network.response.DailyDrillPointsSummaryDTO
import com.xh.daily.network.response.FeedbackConfigItem
import com.xh.daily.network.response.TopicDetailItemResponse
import com.xh.questiontype.bean.QTQuestion

interface IMainView : IBaseActView {
    /**
     * questions is non-null, so no questions arrive as an empty list rather than null.
     */
    fun showTopicDetail(
        topicDetail: TopicDetailItemResponse?,
        questions: List<QTQuestion>,
        text: String
    )

    fun toFeedbackDialog(data: List<FeedbackConfigItem>)

    /**
     * dto may be null, so the view must handle a missing summary.
     */
    fun showPoints(dto: DailyDrillPointsSummaryDTO?)

    fun toNext()
}

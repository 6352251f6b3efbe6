/*
 * Callbacks through which history data reaches the screen, from monthly statistics down to one
 * day's questions and a single question's detail.
 */
package com.xh.daily.ui

import com.xh.daily.baseview.IBaseActView
import com.xh.daily.network.response.DailyDrillDetailDTO
import com.xh.daily.network.response.DailyDrillQuestion
import com.xh.daily.network.response.DailyDrillStatsDTO
import com.xh.daily.network.response.DailyPointDetailItem
import com.xh.questiontype.bean.QTQuestion

interface IHistoryView : IBaseActView {
    fun showState(month: String, data: DailyDrillStatsDTO)
    fun showMonthState(details: MutableList<DailyPointDetailItem>)
    /**
     * question is nullable, so the view must cope with drill questions arriving without converted
     * QTQuestion objects.
     */
    fun initQuestion(
        dailyDrillQuestions: List<DailyDrillQuestion>,
        question: List<QTQuestion>?,
        date: String
    )

    /**
     * Both data and question may be null, so the view has to render a partial or empty detail.
     */
    fun showDetail(data: DailyDrillDetailDTO?, question: QTQuestion?, date: String)
}

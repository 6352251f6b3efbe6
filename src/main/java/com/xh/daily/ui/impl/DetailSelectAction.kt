/*
 * Stores the chosen day on HistoryActivity, then asks its presenter for that day's detail, passing
 * an empty date when none is set.
 */
package com.xh.daily.ui.impl

import com.xh.daily.network.response.DailyPointDetailItem

/**
 * 选中一个日期
 */
class DetailSelectAction(
    private val activity: HistoryActivity
) : (DailyPointDetailItem) -> Unit{
    override fun invoke(it: DailyPointDetailItem) {
        activity.current = it
        activity.presenter.getDetail(it.date?:"")
    }
}

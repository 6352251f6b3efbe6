/*
 * Handles the points and check-in summary request made after a submission. Success stores the
 * result on the presenter and shows it, failure shows a toast, and both close the progress. mView
 * may be null, and then the view calls are skipped.
 */
package com.xh.daily.ui.presenter

import com.xh.daily.network.AbstractOnApiListener
import com.xh.daily.network.response.DailyDrillPointsSummaryDTO
import com.xh.daily.network.response.RequestFailBean
import com.xh.daily.utils.showToastShort

/**
 * 提交答题成功后，获取月度积分及连续打卡概要的回调
 */
class SubmitPointsSummaryListener(private val presenter: MainPresenter) : AbstractOnApiListener<DailyDrillPointsSummaryDTO>() {

    /**
     * The summary is stored before it is shown, so a null result also replaces any earlier
     * summary.
     */
    override fun onSuccess(data: DailyDrillPointsSummaryDTO?) {
        presenter.dto = data
        presenter.mView?.showPoints(data)
        presenter.mView?.hideProgress()
    }

    /**
     * On failure the stored summary is left unchanged and only the progress is closed.
     */
    override fun onError(bean: RequestFailBean?) {
        "获取学生月度积分及连续打卡概要失败，请稍后重试".showToastShort()
        presenter.mView?.hideProgress()
    }
}

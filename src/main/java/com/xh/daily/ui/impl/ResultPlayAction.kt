/*
 * Click handler that asks the hosting BaseActivity to play a question's lecture.
 */
package com.xh.daily.ui.impl

import android.view.View

import com.xh.daily.baseview.BaseActivity
import com.xh.daily.network.response.DailyDrillQuestion

/**
 * 播放讲解的点击事件
 */
class ResultPlayAction(
    private val holder: HistoryActivity.ResultAdapter.Holder,
    private val item: DailyDrillQuestion?
) : (View) -> Unit {
    /**
     * The holder's context must be a BaseActivity or the cast throws; a null item still calls
     * play, with an empty id and URL and resource type 1.
     */
    override fun invoke(it: View) {
        ((holder.context) as BaseActivity<*, *>).play(
            item?.lectureId.orEmpty(),
            item?.resourceType ?: 1,
            item?.lectureUrl.orEmpty()
        )
    }
}

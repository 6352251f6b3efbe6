/*
 * Click handler that unlocks a day's results: it records a viewed flag in MMKV, then shows the
 * results list and hides the lock panel.
 */
package com.xh.daily.ui.impl

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.xh.daily.R
import com.xh.daily.network.response.DailyDrillQuestion
import com.xh.daily.utils.FileManager
import com.xh.questiontype.ext.ViewExt.gone
import com.xh.questiontype.ext.ViewExt.visible
import com.xh.xhcore.common.util.MMKVUtil

/**
 * 显示结果的点击事件
 */
class ShowResultsAction(
    private val date: String,
    private val dailyDrillQuestions: List<DailyDrillQuestion>,
    private val activity: HistoryActivity
) : (View) -> Unit {

    /**
     * dailyDrillQuestions must be non-empty, since element 0 is read; the key joins date and that
     * question's id, so date "d" with id "q7" gives "d_q7".
     */
    override fun invoke(it: View) {
        //记录已查看结果
        MMKVUtil.put(
            FileManager.getMMKVPath(),
            "${date}_${dailyDrillQuestions[0]?.questionId}",
            true
        )
        // Both views are found on the activity by id, so its layout must contain rcv_results and
        // ll_lock.
        activity.findViewById<RecyclerView>(R.id.rcv_results).visible()
        activity.findViewById<LinearLayout>(R.id.ll_lock).gone()
    }
}

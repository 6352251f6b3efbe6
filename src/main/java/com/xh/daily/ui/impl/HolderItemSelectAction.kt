/*
 * Click handler for a day cell in the history list that marks the cell selected and passes its
 * item to the supplied callback.
 */
package com.xh.daily.ui.impl

import android.view.View

import com.xh.daily.network.response.DailyPointDetailItem

/**
 * 历史查询选中日期点击事件
 */
class HolderItemSelectAction(
    private val isSelected: Boolean,
    private val type: Int,
    private val holder: HistoryActivity.Adapter.Holder,
    private val block: (DailyPointDetailItem) -> Unit,
    private val item: DailyPointDetailItem
) : (View) -> Unit {
    override fun invoke(it: View) {
        // isSelected and type are fixed when the handler is built, so the guard reflects the state
        // at binding time; only type 1 cells react.
        if (isSelected || 1 != type) {//已经选中无法重选
            return
        }
        holder.item_root.isSelected = true
        block.invoke(item)
    }


}

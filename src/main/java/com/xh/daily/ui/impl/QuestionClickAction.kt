/*
 * Click handler for a question row that selects it and reports its question to the callback.
 */
package com.xh.daily.ui.impl

import android.view.View

import com.xh.daily.network.response.DailyDrillQuestion

/**
 * 题目的点击事件
 */
class QuestionClickAction(
    private val holder: HistoryActivity.QuestionAdapter.Holder,
    private val block: (DailyDrillQuestion) -> Unit,
    private val item: DailyDrillQuestion
) : (View) -> Unit {
    override fun invoke(it: View) {
        // Unlike the day-cell handler, this reads the view's live selected state, so a selected
        // row ignores clicks until something clears it.
        if (holder.item_question.isSelected) {
            return
        }
        holder.item_question.isSelected = true
        block.invoke(item)
    }
}

/*
 * Handles a subject picked from the popup: closes the popup, and for a different subject updates
 * the label and reloads history state.
 */
package com.xh.daily.ui.impl

import android.widget.TextView

import com.xh.daily.R
import com.xh.daily.bean.Subject
import com.xh.daily.dialog.SubjectPopup

/**
 * 学科选中事件
 */
class SubjectSelectAction(
    private val pop: SubjectPopup,
    private val activity: HistoryActivity
) : (Subject) -> Unit{

    override fun invoke(it: Subject) {
        pop.dismiss()
        // Picking the current subject again returns after dismissing, so no reload is requested.
        if (activity.presenter.subjectId == it.id) {
            return
        }
        // subjectId is set before getHistoryState is called.
        activity.presenter.subjectId = it.id
        activity.findViewById<TextView>(R.id.tv_subject).text = it.name
        activity.presenter.getHistoryState()
    }
}

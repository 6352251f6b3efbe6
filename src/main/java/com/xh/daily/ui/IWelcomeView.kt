/*
 * Lets a presenter pass per-subject badge items to the welcome view; the list may be null.
 */
package com.xh.daily.ui

import com.xh.daily.baseview.IBaseActView
import com.xh.daily.bean.SubjectBadgeItem

interface IWelcomeView : IBaseActView {
    fun showBadgeState(subjects: List<SubjectBadgeItem>?)
}

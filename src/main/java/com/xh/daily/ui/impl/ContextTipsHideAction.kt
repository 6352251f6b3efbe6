/*
 * Hides the context tips selection view and clears the selected state of the crop icon, as a
 * no-argument function object.
 */
package com.xh.daily.ui.impl

import android.view.View
import android.widget.ImageView
import com.xh.daily.R
import com.xh.daily.view.ContextTipsSelectionView

class ContextTipsHideAction(private val tipsSelectionView: ContextTipsSelectionView, private val activity: MainActivity): () -> Unit {
    override fun invoke() {
        tipsSelectionView.visibility = View.GONE
        activity.findViewById<ImageView>(R.id.iv_crop).isSelected = false
    }
}

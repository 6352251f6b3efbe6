/*
 * Plays the item's lecture through the holder's context cast to BaseActivity; a null item or field
 * falls back to empty strings and type 1.
 */
package com.xh.daily.ui.impl

import android.view.View
import com.xh.daily.baseview.BaseActivity
import com.xh.daily.network.response.DailyDrillQuestion

class LectureClickListener(val holder: MainActivity.Adapter.Holder, val item: DailyDrillQuestion?): (View) -> Unit {
    override fun invoke(view: View) {
        (holder.context as BaseActivity<*, *>).play(item?.lectureId ?: "", item?.resourceType ?: 1, item?.lectureUrl ?: "")
    }
}

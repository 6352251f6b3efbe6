/*
 * Base click listener that filters clicks through a TimeIntervalHelper built from initialTime and
 * unit, which default to 800 ms. onClick sends the click to the abstract onViewClick when canDo()
 * returns true and to onShakeClick otherwise. onShakeClick toasts only when showShakeMsg is set,
 * and subclasses may override it.
 */
package com.xh.daily.util

import android.view.View
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xh.daily.helper.TimeIntervalHelper
import com.xh.daily.utils.toast
import java.util.concurrent.TimeUnit

abstract class ViewShakeOnClickListener constructor(
        initialTime: Long = 800L,
        unit: TimeUnit = TimeUnit.MILLISECONDS,
        /**
         * 点击过快时，是否提示消息
         */
        val showShakeMsg: Boolean = true
) : View.OnClickListener {

    /**
     * Created lazily on the first click, one per listener instance.
     */
    private val timeIntervalHelper: TimeIntervalHelper by lazy { TimeIntervalHelper(initialTime, unit) }

    override fun onClick(v: View?) {
        // A null view reaches neither callback but is still passed to the tracking call.
        if (v == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        if (timeIntervalHelper.canDo()) {
            onViewClick(v, v.id)
        } else {
            onShakeClick(v, v.id)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * 点击时间间隔过短时触发
     */
    open fun onShakeClick(view: View, viewId: Int) {
        if (showShakeMsg) {
            "请勿频繁点击".toast()
        }
    }

    /**
     * 正常点击事件触发
     */
    abstract fun onViewClick(view: View, viewId: Int)

}

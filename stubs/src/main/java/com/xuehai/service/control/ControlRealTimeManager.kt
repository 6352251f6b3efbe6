// Stand-in for the platform's ControlRealTimeManager and TimeControl: no usage-time rules arrive here, so the exit callback is only kept.
package com.xuehai.service.control

import android.app.Activity
import android.content.Context

class TimeControl

class ControlRealTimeManager private constructor() {
    private var callBack: ControlRealTimeCallBack? = null

    fun init(context: Context): ControlRealTimeManager = this

    fun setControlCallBack(callBack: ControlRealTimeCallBack) {
        this.callBack = callBack
    }

    interface ControlRealTimeCallBack {
        fun onExit(activity: Activity, timeControl: TimeControl)
    }

    companion object {
        private val instance = ControlRealTimeManager()

        @JvmStatic
        fun get(): ControlRealTimeManager = instance
    }
}

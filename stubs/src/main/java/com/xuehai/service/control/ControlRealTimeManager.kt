// Stand-in for the platform's ControlRealTimeManager and TimeControl: the platform's usage-time service tells the app to end through a broadcast (action name of this stand-in); the exit callback gets the screen in front.
package com.xuehai.service.control

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

class TimeControl

class ControlRealTimeManager private constructor() {
    private var callBack: ControlRealTimeCallBack? = null
    private var front: Activity? = null

    fun init(context: Context): ControlRealTimeManager {
        val app = context.applicationContext as Application
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) { front = activity }
            override fun onActivityPaused(activity: Activity) { if (front === activity) front = null }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                front?.let { callBack?.onExit(it, TimeControl()) }
            }
        }, IntentFilter(ACTION_TIME_OVER))
        return this
    }

    fun setControlCallBack(callBack: ControlRealTimeCallBack) {
        this.callBack = callBack
    }

    interface ControlRealTimeCallBack {
        fun onExit(activity: Activity, timeControl: TimeControl)
    }

    companion object {
        const val ACTION_TIME_OVER = "com.xuehai.service.action.TIME_CONTROL_OVER"
        private val instance = ControlRealTimeManager()

        @JvmStatic
        fun get(): ControlRealTimeManager = instance
    }
}

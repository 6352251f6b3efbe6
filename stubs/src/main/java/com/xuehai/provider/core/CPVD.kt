// Stand-in for the platform's CPVDManager and CPVDReceiver: a receiver of the platform's launcher-logout and app-data-cleared broadcasts (action names of this stand-in) that calls the app's callback.
package com.xuehai.provider.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

object CPVDManager {
    @JvmStatic
    var cpvdReceiver: CPVDReceiver? = null

    @JvmStatic
    fun init(context: Context, applicationId: String) {
        cpvdReceiver = CPVDReceiver().also {
            context.registerReceiver(it, IntentFilter(CPVDReceiver.ACTION_LAUNCHER_LOGOUT).apply {
                addAction(CPVDReceiver.ACTION_APP_DATA_CLEARED)
            })
        }
    }

    @JvmStatic
    fun setCallback(callback: CPVDReceiver.BroadcastCallback) {
        CPVDReceiver.callback = callback
    }

    @JvmStatic
    fun unRegisterCPVD(context: Context) {
        cpvdReceiver?.let { context.unregisterReceiver(it) }
        CPVDReceiver.removeCallback()
    }
}

class CPVDReceiver : BroadcastReceiver() {
    open class BroadcastCallback {
        open fun onAppDataCleared() {}

        open fun onLauncherLogout() {}
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_LAUNCHER_LOGOUT -> callback?.onLauncherLogout()
            ACTION_APP_DATA_CLEARED -> callback?.onAppDataCleared()
        }
    }

    companion object {
        const val ACTION_LAUNCHER_LOGOUT = "com.xuehai.provider.action.LAUNCHER_LOGOUT"
        const val ACTION_APP_DATA_CLEARED = "com.xuehai.provider.action.APP_DATA_CLEARED"

        var callback: BroadcastCallback? = null

        @JvmStatic
        fun removeCallback() {
            callback = null
        }
    }
}

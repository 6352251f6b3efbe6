// Stand-in for the platform's CPVDManager and CPVDReceiver: there is no platform to broadcast here, so the callback is only kept until removed.
package com.xuehai.provider.core

import android.content.Context

object CPVDManager {
    @JvmStatic
    var cpvdReceiver: CPVDReceiver? = null

    @JvmStatic
    fun init(context: Context, applicationId: String) {
        cpvdReceiver = CPVDReceiver()
    }

    @JvmStatic
    fun setCallback(callback: CPVDReceiver.BroadcastCallback) {
        CPVDReceiver.callback = callback
    }

    @JvmStatic
    fun unRegisterCPVD(context: Context) {
        CPVDReceiver.removeCallback()
    }
}

class CPVDReceiver {
    open class BroadcastCallback {
        open fun onAppDataCleared() {}

        open fun onLauncherLogout() {}
    }

    companion object {
        var callback: BroadcastCallback? = null

        @JvmStatic
        fun removeCallback() {
            callback = null
        }
    }
}

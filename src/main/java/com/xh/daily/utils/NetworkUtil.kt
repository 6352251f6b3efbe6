/*
 * Reports whether the device lacks a Wi-Fi or mobile connection, using the application context
 * when none is given.
 */
package com.xh.daily.utils

import android.content.Context
import android.net.ConnectivityManager
import com.xh.xhcore.common.base.XhBaseApplication

class NetworkUtil {
    companion object {
        /**
         * return true-无手机网络和wifi;false-手机网络或wifi 任一连通
         */
        @JvmStatic
        fun networkNotConnected(): Boolean {
            return networkNotConnected(XhBaseApplication.mContext)
        }

        /**
         * return true-无手机网络和wifi;false-手机网络或wifi 任一连通
         */
        @JvmStatic
        fun networkNotConnected(context: Context?): Boolean {
            // Any missing piece (a null context, no ConnectivityManager or no active network)
            // counts as not connected.
            if (context == null) return true
            val service = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: // 无网络服务
                return true

            val networkInfo = service.activeNetworkInfo
                ?: // 无网络连接时可能为null
                return true

            // Only the active network's type is checked; any type other than Wi-Fi or mobile, such
            // as ethernet, also returns true.
            return when (networkInfo.type) {
                ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE -> false
                else -> true
            }
        }
    }
}

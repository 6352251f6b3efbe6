/*
 * Declares app-wide hooks for exiting, build time text, application id and network state.
 */
package com.xh.component.base

interface OnApplicationListener {
    /**
     * 退出应用
     */
    fun exitApp()

    // 获取编译时间
    fun getBuildTimeMillisFormatted(): String

    fun getApplicationId(): String

    // 网络是否未连接
    fun isNetworkNotConnected(): Boolean
}

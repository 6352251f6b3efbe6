// Stand-in for the core library's XhBaseApplication: global context, main handler, package name, the app's config and the current platform user's ids.
package com.xh.xhcore.common.base

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.xh.xhcore.common.config.BaseXHAppConfig
import com.xuehai.provider.core.db.CPVDUserData

abstract class XhBaseApplication : Application(), XhBuildInfo {

    /** The app's configuration (micro-service addresses etc.), read by the core's HTTP proxies. */
    abstract val appConfig: BaseXHAppConfig

    open fun getC(): String = ""

    open fun getM(): String = ""

    open fun getS(): String = ""

    open fun initRootUrlMap() {}

    override fun onCreate() {
        super.onCreate()
        instance = this
        mContext = this
        sPackageName = packageName
    }

    /** True unless the current user is on a test environment (2, 3 or 4). */
    fun isCPVDEnvironmentProduction(): Boolean = CPVDUserData.getUser(this)?.environment !in 2..4

    companion object {
        private lateinit var instance: XhBaseApplication
        lateinit var mContext: Context
        lateinit var sPackageName: String

        @JvmStatic
        val mMainHandler: Handler
            get() = Handler(Looper.getMainLooper())

        @JvmStatic
        fun getXhBaseApplication(): XhBaseApplication = instance

        @JvmStatic
        fun getSchoolId(): Int = CPVDUserData.getUser(mContext)?.schoolId ?: 0

        @JvmStatic
        fun getXHUserId(): String = CPVDUserData.getUser(mContext)?.userId?.toString() ?: ""
    }
}

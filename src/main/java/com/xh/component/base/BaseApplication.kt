/*
 * Base Application that registers a CPVDManager callback at creation, so both app-data-cleared and
 * launcher-logout broadcasts call exitApp, which here unregisters that receiver. attachBaseContext
 * runs before onCreate, stores the instance for the static getApplication accessor and installs
 * MultiDex. On Android 9 and later, onCreate also uses reflection to set ActivityThread's
 * hidden-API-warning flag, so that dialog counts as already shown.
 */
package com.xh.component.base

import android.content.Context
import android.os.Build
import androidx.multidex.MultiDex
import com.xh.daily.base.AppConfigUtil
import com.xh.xhcore.common.base.XhBaseApplication
import com.xh.xhcore.common.config.BaseXHAppConfig
import com.xh.xhcore.common.http.strategy.LogUtils
import com.xuehai.provider.core.CPVDManager
import com.xuehai.provider.core.CPVDReceiver

abstract class BaseApplication : XhBaseApplication(), OnApplicationListener {

    override fun onCreate() {
        super.onCreate()
        // registerCPVD calls getApplicationId, so that method must already return a value when
        // onCreate runs.
        registerCPVD()
        disableAPIDialog()
    }

    /**
     * 监听交互设备的广播
     */
    private fun registerCPVD() {
        CPVDManager.init(this, getApplicationId())
        CPVDManager.setCallback(object : CPVDReceiver.BroadcastCallback() {
            override fun onAppDataCleared() {
                super.onAppDataCleared()
                LogUtils.i("CPVDManager onAppDataCleared 应用数据被清理退出应用")
                exitApp()
            }

            override fun onLauncherLogout() {
                super.onLauncherLogout()
                LogUtils.i("CPVDManager onLauncherLogout 退出应用")
                exitApp()
            }
        })
    }

    private fun unRegisterCPVD() {
        // The receiver field is cleared afterwards, so a second exitApp call skips unregistering.
        if (CPVDManager.cpvdReceiver != null) {
            try {
                CPVDManager.unRegisterCPVD(this)
            } catch (e: Exception) {
                // If unregistering throws, removeCallback is called instead, and the field is
                // still cleared below.
                CPVDReceiver.removeCallback()
            }
            CPVDManager.cpvdReceiver = null
        }
    }

    /**
     * 关闭 hidden API 警告弹窗
     * API>=28
     */
    private fun disableAPIDialog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        // Any reflection failure, such as a missing method or field, is printed and swallowed, so
        // onCreate goes on.
        try {
            val clazz = Class.forName("android.app.ActivityThread")
            val currentActivityThread = clazz.getDeclaredMethod("currentActivityThread")
            currentActivityThread.isAccessible = true
            val activityThread = currentActivityThread.invoke(null)
            val mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown")
            mHiddenApiWarningShown.isAccessible = true
            mHiddenApiWarningShown.setBoolean(activityThread, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 获取参数
     */
    override val appConfig: BaseXHAppConfig
        get() = AppConfigUtil.getXhConfig(this)

    /**
     * 退出应用
     */
    override fun exitApp() {
        LogUtils.i(TAG, "退出应用，调用取消平台广播注册")
        unRegisterCPVD()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // appContext is lateinit, so getApplication throws UninitializedPropertyAccessException if
        // it is called before this assignment.
        appContext = this
        MultiDex.install(base)
    }

    @Deprecated(
        message = "该方式已过期了",
        replaceWith = ReplaceWith(expression = "\"\"")
    )
    override fun getC(): String {
        return ""
    }

    @Deprecated(
        message = "该方式已过期了",
        replaceWith = ReplaceWith(expression = "\"\"")
    )
    override fun getM(): String {
        return ""
    }

    @Deprecated(
        message = "该方式已过期了",
        replaceWith = ReplaceWith(expression = "\"\"")
    )
    override fun getS(): String {
        return ""
    }

    @Deprecated("该方式已过期了，在[BaseXHAppConfig]中统一配置")
    override fun initRootUrlMap() {

    }

    companion object {
        private const val TAG = "BaseApplication"

        private lateinit var appContext: BaseApplication

        @JvmStatic
        fun getApplication(): BaseApplication {
            return appContext
        }
    }
}

/*
 * Sets up the process-wide Application: it keeps a static reference to itself, prepares local
 * storage when write permission is already held, and registers a real-time control callback that
 * ends the process. It also starts the analytics SDK and logs the current user in, then
 * initializes question-type configuration. attachBaseContext runs before onCreate, so
 * getApplication can be used from then on. Later steps of onCreate do not depend on the permission
 * branch, so analytics and control setup run whether or not storage was initialized.
 */
package com.xh.daily

import android.Manifest
import android.app.Activity
import android.content.Context
import com.sensorsdata.analytics.android.sdk.PlatformType
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.UserProperty
import com.xh.component.base.BaseApplication
import com.xh.daily.base.AppConfigUtil
import com.xh.daily.utils.NetworkUtil
import com.xh.questiontype.QTConfiguration
import com.xh.xhcore.common.base.XhBaseApplication
import com.xh.xhcore.common.util.MMKVUtil
import com.xh.xhcore.common.util.XHDeviceUtil
import com.xh.xhcore.common.util.XhPermissionUtil
import com.xuehai.service.control.ControlRealTimeManager
import com.xuehai.service.control.TimeControl
import kotlin.system.exitProcess

class DailyDrillApplication: BaseApplication() {

    /**
     * The static reference is assigned here rather than in onCreate, so it is already set while
     * the base class runs its own onCreate.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        appContext = this
    }

    override fun onCreate() {
        super.onCreate()
        // When the permission is missing, both the flag and MMKV setup are skipped here, so isInit
        // stays false.
        if (XhPermissionUtil.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AppConfigUtil.isInit = true //权限申请完后才真正初始化
            MMKVUtil.initMMKV()
        }
        initRealTimeControl()
        initSensorsDataAPI()
        // Any exception from question-type setup is printed and swallowed, so startup continues
        // without it.
        try {
            QTConfiguration.init(this, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the device UUID as the anonymous ID, starts the SDK, then uses the shared instance to
     * enable fragment page views and to log in with the user ID and the school ID as user
     * properties.
     */
    private fun initSensorsDataAPI() {
        // 15：启动、退出、点击、页面浏览全部自动采集
        val configOptions = SAConfigOptions(PlatformType.ZTY_PAD, SA_SERVER_URL)
            .setAutoTrackEventType(15)
            .enableJavaScriptBridge(true)
            .setAnonymousId(XHDeviceUtil.getUUID(this))
        SensorsDataAPI.startWithConfigOptions(this, configOptions)
        SensorsDataAPI.sharedInstance(this).trackFragmentAppViewScreen()
        val property = UserProperty(XhBaseApplication.getSchoolId())
        SensorsDataAPI.sharedInstance().login(XhBaseApplication.getXHUserId(), property.toJson())
    }

    override fun isNetworkNotConnected(): Boolean {
        return NetworkUtil.networkNotConnected()
    }

    private fun initRealTimeControl() {
        ControlRealTimeManager.get().init(this)
            .setControlCallBack(object : ControlRealTimeManager.ControlRealTimeCallBack {
                // The activity and time-control details are ignored; every exit request terminates
                // the whole app.
                override fun onExit(activity: Activity, timeControl: TimeControl) {
                    exitApp()
                }
            })
    }

    override fun exitApp() {
        // Runs the base-class exit logic first; exitProcess(0) then kills the process, so nothing
        // after this line runs.
        super.exitApp()
        exitProcess(0)
    }

    companion object {

        private const val SA_SERVER_URL = ""

        /**
         * Reading it before attachBaseContext has run throws UninitializedPropertyAccessException.
         */
        private lateinit var appContext: DailyDrillApplication

        @JvmStatic
        fun getApplication(): DailyDrillApplication {
            return appContext
        }
    }

    override fun getApplicationId(): String {
        return BuildConfig.APPLICATION_ID
    }

    override fun getBuildTimeMillisFormatted(): String {
        return "BuildConfig.BUILD_TIME_MILLIS_FORMATTED"
    }
}

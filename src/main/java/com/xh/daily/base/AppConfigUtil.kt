/*
 * Supplies the base framework's app configuration: hot patching off, APM on with MainActivity as
 * splash, fixed app ID, and width-based density with a fixed custom density. The link environment
 * and the microservice server depend on the environment code of the stored user, which is read
 * again on every call. For example, code 4 gives the RELEASE link environment but the staging
 * server entry. Instances come only from getXhConfig, because the constructor is private. isInit
 * is a shared flag that the application sets when storage permission is already held.
 */
package com.xh.daily.base

import com.xh.component.base.BaseApplication
import com.xh.xhcore.common.config.BaseXHAppConfig
import com.xh.xhcore.common.config.DensityAdaptationMode
import com.xh.xhcore.common.config.DensityConfigBuilder
import com.xh.xhcore.common.config.TinkerConfig
import com.xh.xhcore.common.config.WholeLinkEnvironment
import com.xh.xhcore.common.matrix.APMConfig
import com.xuehai.provider.core.db.CPVDUserData
import java.util.LinkedHashMap

class AppConfigUtil private constructor(private val application: BaseApplication): BaseXHAppConfig() {

    /**
     * Patching is disabled, yet the screen-off restart and rollback options are still set on the
     * returned config.
     */
    override fun getTinkerConfig(): TinkerConfig {
        return TinkerConfig()
            .setTinkerEnable(false)
            .setPatchRestartOnScreenOff(true)
            .setPatchRollbackOnScreenOff(true)
    }

    override fun getAPMConfig(): APMConfig {
        return APMConfig()
            .setEnable(true)
            .setSplashActivities("com.xh.daily.ui.impl.MainActivity")
    }

    override fun getWholeLinkEnvironment(): WholeLinkEnvironment? {
        // No stored user gives NONE. Codes 1, 2 and 3 give RELEASE, DEBUG and NONE, and any other
        // code, such as 4 or 0, falls back to RELEASE.
        val user = CPVDUserData.getUser(application) ?: return WholeLinkEnvironment.NONE
        return when (user.environment) {
            1 -> {
                WholeLinkEnvironment.RELEASE
            }
            2 -> {
                WholeLinkEnvironment.DEBUG
            }
            3 -> {
                WholeLinkEnvironment.NONE
            }
            else -> WholeLinkEnvironment.RELEASE
        }
    }

    /**
     * 配置微服务默认服务器地址，区分环境
     */
    override fun getMicroServerDefaultMap(): Map<String, String> {
        // The default is written first, so a missing user or an unlisted code (such as 0 or 5)
        // keeps it. Listed codes overwrite the same key, so the map always holds exactly one
        // entry.
        val microServerMap: MutableMap<String, String> = LinkedHashMap()
        microServerMap["SA101002"] = "https://dds.drill.example"
        val user = CPVDUserData.getUser(application)
        if (user != null) {
            when (user.environment) {
                1 -> {
                    microServerMap["SA101002"] = "https://dds.drill.example"
                }
                2 -> {
                    microServerMap["SA101002"] = "http://192.168.10.19:8078"
                }
                3 -> {
                    microServerMap["SA101002"] = "http://192.168.5.59:8088"
                }
                4 -> {
                    microServerMap["SA101002"] = "http://calendar-staging.drill.example"
                }
            }
        }
        return microServerMap
    }

    /**
     * 适配方案配置
     * 适配策略：采用宽度适配，使用自定义密度
     */
    override fun getDensityConfigBuilder(): DensityConfigBuilder? {
        return DensityConfigBuilder() //采用宽度适配
            .setDensityAdaptationMode(DensityAdaptationMode.ADAPTATION_MODE_WIDTH)
            .setIsForbidFontSizeChangeBySystem(true) //禁止系统字号变更影响界面
            .setCustomDensity(1.74f) //明确适配后的密度
    }

    override fun getBuildTimeMillisFormatted(): String {
        // Delegates to the application, so the value is whatever its override returns.
        return application.getBuildTimeMillisFormatted()
    }

    override fun getAppId(): String {
        return "CA203101"
    }

    override fun isAppBuildTypeDebug(): Boolean {
        // Fixed to false, whatever the real build type is.
        return false
    }

    override fun enableExtendDNS(): Boolean {
        return true
    }

    companion object {

        var isInit = false

        fun getXhConfig(application: BaseApplication): BaseXHAppConfig {
            // Creates a new instance on every call; nothing is cached.
            return AppConfigUtil(application)
        }
    }
}

// Stand-in for the core library's config types (TinkerConfig, DensityConfigBuilder, DensityAdaptationMode, WholeLinkEnvironment, XmConfig): hot patching and density adaptation are not done here.
package com.xh.xhcore.common.config

import com.xh.xhcore.common.base.XhBaseApplication

class TinkerConfig {
    fun setTinkerEnable(enable: Boolean) = this

    fun setPatchRestartOnScreenOff(restart: Boolean) = this

    fun setPatchRollbackOnScreenOff(rollback: Boolean) = this
}

enum class DensityAdaptationMode { ADAPTATION_MODE_WIDTH }

class DensityConfigBuilder {
    fun setDensityAdaptationMode(mode: DensityAdaptationMode) = this

    fun setIsForbidFontSizeChangeBySystem(forbid: Boolean) = this

    fun setCustomDensity(density: Float) = this
}

enum class WholeLinkEnvironment { NONE, RELEASE, DEBUG }

object XmConfig {
    /** Directory of the key-value files: the app's files directory. */
    @JvmStatic
    fun getDir(): String = XhBaseApplication.mContext.filesDir.absolutePath
}

// Stand-in for the core library's APMConfig: performance monitoring is not done here.
package com.xh.xhcore.common.matrix

class APMConfig {
    fun setEnable(enable: Boolean) = this

    fun setSplashActivities(vararg activities: String) = this
}

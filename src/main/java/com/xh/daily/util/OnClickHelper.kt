/*
 * Gives the app one click gate: callers ask isFastDoubleClick before acting, and @Synchronized
 * keeps two threads from consulting the shared interval at the same time.
 */
package com.xh.daily.util

import com.xh.daily.helper.TimeIntervalHelper
import java.util.concurrent.TimeUnit

/**
 * One shared clock for the whole app: a click within 500 ms of the last accepted one, on any
 * view, is a fast double click.
 */
object OnClickHelper {

    private val interval = TimeIntervalHelper(500L, TimeUnit.MILLISECONDS)

    /** True when the click came too soon and should be ignored; otherwise the click is recorded. */
    @JvmStatic
    @Synchronized
    fun isFastDoubleClick(): Boolean = !interval.canDo()
}

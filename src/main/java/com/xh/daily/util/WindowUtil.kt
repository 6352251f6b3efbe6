/*
 * Switches the status bar icon colour by setting or clearing one flag in the system UI visibility
 * of the activity's decor view.
 */
package com.xh.daily.util

import android.app.Activity
import android.os.Build
import android.view.View

object WindowUtil {

    /**
     * Dark status bar icons and text when dark is true (for a light background), light ones
     * otherwise. Other system UI flags already set on the window are kept. Needs Android 6.0.
     */
    @JvmStatic
    fun setStatusBarDarkIcon(activity: Activity, dark: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decorView = activity.window.decorView
        val flags = decorView.systemUiVisibility
        decorView.systemUiVisibility = if (dark) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // Masking with the inverted flag clears only that bit, so flags holding it and one
            // other bit end up with just the other bit.
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}

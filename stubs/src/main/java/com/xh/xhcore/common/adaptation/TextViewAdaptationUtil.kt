// Stand-in for the core library's TextViewAdaptationUtil: the screen density as adaptation ratio, the default typeface.
package com.xh.xhcore.common.adaptation

import android.content.res.Resources
import android.graphics.Typeface

object TextViewAdaptationUtil {
    private var newVersion = false

    @JvmStatic
    fun setIsNewVersion(isNew: Boolean) {
        newVersion = isNew
    }

    @JvmStatic
    fun isNoteCreatedNewVersion(): Boolean = newVersion

    @JvmStatic
    fun getAdaptationRadio(): Float = Resources.getSystem().displayMetrics.density

    @JvmStatic
    fun getFullTypeface(): Typeface? = Typeface.DEFAULT
}

// Stand-in for the platform's FontProvider and FontType: system typefaces.
package com.xuehai.provider.core.font

import android.graphics.Typeface

enum class FontType { DIN_BOLD }

object FontProvider {
    @JvmStatic
    fun getTypeface(type: FontType): Typeface? = Typeface.DEFAULT_BOLD
}

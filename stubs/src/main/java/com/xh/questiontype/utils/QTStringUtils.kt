// Stand-in for the question-type library's QTStringUtils: leading number of a CSS size ("600px" -> 600).
package com.xh.questiontype.utils

object QTStringUtils {
    fun getPxDimens(value: String?): Int =
        value?.trim()?.let { Regex("^\\d+").find(it)?.value?.toIntOrNull() } ?: 0
}

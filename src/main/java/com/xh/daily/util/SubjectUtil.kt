/*
 * Maps numeric subject codes 1 to 24 to their Chinese display names.
 */
package com.xh.daily.util

object SubjectUtil {

    fun getSubjectName(subject: Int): String {
        // Any code outside 1 to 24, including 0, negatives and unknown codes, falls back to the
        // name for code 1 rather than failing.
        return when (subject) {
            1 -> "语文"
            2 -> "数学"
            3 -> "英语"
            4 -> "科学"
            5 -> "历史与社会"
            6 -> "道德与法治"
            7 -> "物理"
            8 -> "化学"
            9 -> "生物"
            10 -> "地理"
            11 -> "文综"
            12 -> "理综"
            13 -> "通用技术"
            14 -> "政治"
            15 -> "信息技术"
            16 -> "历史"
            17 -> "美术"
            18 -> "音乐"
            19 -> "技术"
            20 -> "日语"
            21 -> "心理健康"
            22 -> "人文地理"
            23 -> "体育"
            24 -> "综合"
            else -> "语文"
        }
    }
}

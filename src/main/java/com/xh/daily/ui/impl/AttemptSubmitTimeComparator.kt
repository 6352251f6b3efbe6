/*
 * Orders attempts by submit time, earliest first.
 */
package com.xh.daily.ui.impl

import com.xh.daily.network.response.AttemptItem

import java.util.Comparator

import kotlin.comparisons.compareValues

class AttemptSubmitTimeComparator :
    Comparator<AttemptItem?> {
    override fun compare(o1: AttemptItem?, o2: AttemptItem?): Int {
        // compareValues puts null before any value, so a null attempt or a missing submit time
        // sorts first.
        return compareValues(o1?.submitTime, o2?.submitTime)
    }
}

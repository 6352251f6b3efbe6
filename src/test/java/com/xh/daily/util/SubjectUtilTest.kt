/*
 * Checks SubjectUtil.getSubjectName on two codes that have their own names, and on 0 and 25, which
 * both expect 语文.
 */
package com.xh.daily.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Swaps in a plain Application, so the app's own startup code is skipped.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SubjectUtilTest {
    @Test
    fun namesKnownCodesAndFallsBackToChinese() {
        assertEquals("数学", SubjectUtil.getSubjectName(2))
        assertEquals("生物", SubjectUtil.getSubjectName(9))
        assertEquals("语文", SubjectUtil.getSubjectName(0))
        assertEquals("语文", SubjectUtil.getSubjectName(25))
    }
}

/*
 * Fixed dates pin getLastMonth and weekPaddingDays, while the getNextMonth checks build their
 * months from YearMonth.now(), since its limit is the current month. Months are yyyy-MM strings
 * and days are yyyy-MM-dd, and padding is compared by date only.
 */
package com.xh.daily.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.YearMonth

/** The month rules HistoryActivity pages and draws its month grid by. */
@RunWith(RobolectricTestRunner::class)
class TimeUtilsTest {
    @Test
    fun monthPagingStopsAtTheLaunchDayAndAtTheCurrentMonth() {
        // Back: the month before, across a year end, and none once the month's first day is not after the launch day.
        assertEquals("2026-07", TimeUtils.getLastMonth("2026-08", "2026-07-10"))
        assertEquals("2025-12", TimeUtils.getLastMonth("2026-01", "2025-07-10"))
        assertNull(TimeUtils.getLastMonth("2026-07", "2026-07-10"))
        // With a launch on the 1st, the month's first day equals the launch day, which already
        // counts as not after it.
        assertNull(TimeUtils.getLastMonth("2026-07", "2026-07-01"))
        // Forward: up to the current month (across a year end), never past it.
        val now = YearMonth.now()
        assertEquals(now.toString(), TimeUtils.getNextMonth(now.minusMonths(1).toString()))
        // December of last year always steps into January of this year, which is never past the
        // current month, so this holds in any month.
        assertEquals("${now.year}-01", TimeUtils.getNextMonth("${now.year - 1}-12"))
        assertNull(TimeUtils.getNextMonth(now.toString()))
        assertNull(TimeUtils.getNextMonth(now.plusMonths(1).toString()))
    }

    @Test
    fun monthGridIsPaddedToWholeMondayToSundayWeeks() {
        fun pad(day: String, first: Boolean) = TimeUtils.weekPaddingDays(day, first).map { it.date }
        // 2026-12-01 is a Tuesday, 2026-12-31 a Thursday.
        assertEquals(listOf("2026-11-30"), pad("2026-12-01", true))
        assertEquals(listOf("2027-01-01", "2027-01-02", "2027-01-03"), pad("2026-12-31", false))
        // A Monday needs nothing before it; a month starting on Sunday (2026-11-01) gets Monday to Saturday.
        assertEquals(emptyList<String>(), pad("2026-06-01", true))
        // Monday 2026-10-26 starts the week of Sunday 2026-11-01, so the six days 26 to 31 October
        // come first.
        assertEquals((26..31).map { "2026-10-$it" }, pad("2026-11-01", true))
        // A month ending on Sunday (2026-05-31) needs nothing after it.
        assertEquals(emptyList<String>(), pad("2026-05-31", false))
    }
}

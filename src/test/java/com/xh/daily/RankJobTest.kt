/*
 * Drives the month's leaderboard end to end at a landscape tablet size. It serves as one pupil,
 * submits one correct math answer for today, opens the history screen and follows its rank tap
 * into RankActivity. It then checks the intent extras, the board title, the pinned bar for the
 * pupil, and that only the pupil's own row is highlighted. Last, it switches subject through
 * SubjectPopup and checks that the board reloads. Each step waits through AppRun.until for the
 * asynchronous load before it, so the steps must run in this order.
 */
package com.xh.daily

import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.xh.daily.dialog.SubjectPopup
import com.xh.daily.support.AppRun
import com.xh.daily.ui.impl.RankActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.YearMonth

/** Job 6: the month's leaderboard (RankActivity), opened from the history screen's ll_rank. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class RankJobTest {
    @Test
    fun leaderboardMarksThisPupilAndFollowsTheSubject() {
        // Server settings must be set before any activity starts, since the app reads them when it
        // builds its requests.
        AppRun.serveAs("7101", "95", "小兰")
        val today = Drill.today()
        // One correct answer to the first question of today's first group in subject 2 is what the
        // later checks expect: a score of "20" and an accuracy of "100%".
        Drill.submit(today, 2, Drill.groups(today, 2).first().questions!!.first(), correct = true, name = "小兰")
        val history = Drill.launchHistory(2)
        Drill.tap(history.findViewById(R.id.ll_rank))
        // The rank tap starts RankActivity rather than showing anything in place, so the test
        // reads the started intent from the history activity's shadow.
        val intent = shadowOf(history).nextStartedActivity
        assertEquals(RankActivity::class.java.name, intent.component!!.className)
        assertEquals(2, intent.getIntExtra(RankActivity.SUBJECT, -1))
        val month = YearMonth.now()
        // The month extra is YearMonth.toString(), in yyyy-MM form, and the title below is rebuilt
        // from the same value.
        assertEquals(month.toString(), intent.getStringExtra(RankActivity.MONTH))

        val rank = Robolectric.buildActivity(RankActivity::class.java, intent).setup().get()
        val list = rank.findViewById<RecyclerView>(R.id.rcv_rank)
        // Waits for more than one row, not just a non-empty adapter, before reading the board.
        assertTrue("board loaded", AppRun.until { (list.adapter?.itemCount ?: 0) > 1 })
        assertEquals("${month.year}年${month.monthValue}月数学积分榜", Drill.text(rank, R.id.tv_title))
        val mine = rank.findViewById<View>(R.id.ll_mine)
        assertEquals("小兰", Drill.text(mine, R.id.tv_name))
        assertEquals("20", Drill.text(mine, R.id.tv_score))
        assertEquals("100%", Drill.text(mine, R.id.tv_accuracy))
        val rows = (0 until list.adapter!!.itemCount).map { Drill.row(rank, R.id.rcv_rank, it) }
        val own = rows.indexOfFirst { Drill.text(it, R.id.tv_name) == "小兰" }
        assertTrue("own row listed", own >= 0)
        // tv_rank shows the one-based position of the pupil's row: a row at index 0 reads "1".
        assertEquals("${own + 1}", Drill.text(rank, R.id.tv_rank))
        val marked = rank.getColor(R.color.color_dbf6ff)
        // Exactly one row, the pupil's, may carry the highlight colour; every other row must have
        // a different ColorDrawable colour.
        rows.forEachIndexed { i, row ->
            assertEquals("row $i marked only for this pupil", i == own, (row.background as ColorDrawable).color == marked)
        }
        // Once layout settles, the pupil's own row is on screen, so the pinned bar must be hidden.
        Drill.settle()
        assertEquals("own row in view: no pinned bar", View.GONE, mine.visibility)

        Drill.tap(rank.findViewById(R.id.tv_subject))
        AppRun.until { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!
        val subjects = popup.contentView.findViewById<RecyclerView>(R.id.rlv_subject)
        // The popup's list is never laid out on its own here, so it is measured 400 wide and at
        // most 800 high, then laid out. Without this, findViewHolderForAdapterPosition would find
        // no holders.
        subjects.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
        subjects.layout(0, 0, 400, subjects.measuredHeight)
        // Position 0 of the subject list is expected to be 语文; the new title only appears after
        // the board reloads.
        Drill.tap(subjects.findViewHolderForAdapterPosition(0)!!.itemView) // 语文
        assertTrue("board of 语文", AppRun.until { Drill.text(rank, R.id.tv_title) == "${month.year}年${month.monthValue}月语文积分榜" })
        assertEquals("语文", Drill.text(rank, R.id.tv_subject))
        // The pupil answered nothing in 语文, so the pinned bar's score drops to 0.
        assertEquals("0", Drill.text(mine, R.id.tv_score))
        (popup as SubjectPopup).show(rank.findViewById(R.id.tv_subject)) // the same popup again
        assertEquals("one divider decoration", 1, subjects.itemDecorationCount)
    }
}

/*
 * Tests the launcher screen, WelcomeActivity. With storage permission granted, it loads a subject
 * grid in which each row shows a badge while that subject still has unanswered questions today.
 * Tapping a row starts MainActivity for that subject. Without the permission, a dialog offers to
 * exit and the grid stays empty. The back button ends the process with status 0. Answers are set
 * up by posting straight to the server before the activity starts, so the badges come from the
 * server's state at launch.
 */
package com.xh.daily

import android.Manifest
import android.app.Activity
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xh.daily.support.AppRun
import com.xh.daily.ui.impl.MainActivity
import com.xh.daily.ui.impl.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** Job 1: the launcher — storage permission, service bootstrap, subject grid with badges, tap, back. */
@RunWith(RobolectricTestRunner::class)
class WelcomeJobTest {

    /**
     * Grants both storage permissions on the application shadow; it must run before launchToGrid,
     * or the permission dialog appears instead of the grid.
     */
    private fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Looks up the subject grid by id on each call, so it also works before the adapter exists.
     */
    private fun grid(a: Activity) = a.findViewById<RecyclerView>(R.id.rv_subjects)

    /** The launcher with its grid filled and laid out (one row view per subject). */
    private fun launchToGrid(): WelcomeActivity {
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // The grid fills asynchronously; at least four subjects must arrive before the rows are
        // read.
        assertTrue("subject grid filled", AppRun.until { (grid(activity).adapter?.itemCount ?: 0) >= 4 })
        // A 4000 px tall window lays out every row, so findViewHolderForAdapterPosition returns a
        // holder for each position rather than null for rows below the fold.
        AppRun.layout(activity.window.decorView, 1280, 4000)
        return activity
    }

    /** Stand-in setup: the pupil answers a question straight at the server. */
    private fun answer(base: String, userId: String, questionId: String, subject: Int) {
        // Posts to the submit endpoint directly with the pupil's UserId and SchoolId headers, so
        // the server holds the answer before the launcher asks for badges.
        val c = URL("$base/api/v1/daily-drill/submit").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("UserId", userId)
        c.setRequestProperty("SchoolId", "88")
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use {
            it.write("""{"questionId":"$questionId","subject":$subject,"client_result":"incorrect","answer_content":"{\"answerType\":2,\"scene\":4,\"studentAnswer\":\"[]\"}"}""".toByteArray())
        }
        // The reply must report success; otherwise the badge checks would run against a server
        // that holds no answer.
        assertTrue(c.inputStream.reader().readText().contains("\"success\":true"))
    }

    @Test
    fun badgeShowsWhileASubjectHasUnansweredQuestionsAndTapOpensThatSubject() {
        val base = AppRun.serveAs("4101")
        // Physics has one group (p101, p102): answering both leaves no unanswered physics question today.
        answer(base, "4101", "p101", 7)
        answer(base, "4101", "p102", 7)
        grantStorage()
        val activity = launchToGrid()
        // Maps each row's subject label to its row view, so the badges can be checked by subject
        // name rather than by position.
        val rows = (0 until grid(activity).adapter!!.itemCount).associate { i ->
            val row = grid(activity).findViewHolderForAdapterPosition(i)!!.itemView
            row.findViewById<TextView>(R.id.tv_content).text.toString() to row
        }
        fun badgeShown(subject: String) = rows.getValue(subject).findViewById<View>(R.id.tv_icon).visibility == View.VISIBLE
        assertFalse("物理: all answered", badgeShown("物理"))
        assertTrue("数学: unanswered", badgeShown("数学"))
        assertTrue("语文: unanswered", badgeShown("语文"))

        // Tapping the 数学 row must start MainActivity with the extra SUBJECTID set to 2.
        rows.getValue("数学").performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals(2, next.getIntExtra("SUBJECTID", -1))
    }

    @Test
    fun withoutStoragePermissionThePermissionDialogShowsAndNoSubjectsLoad() {
        AppRun.serveAs("4102")
        // No grantStorage here, so the launcher must show the permission dialog instead of loading
        // subjects.
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        assertTrue("dialog shown", AppRun.until { ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(listOf("所需权限", "存储功能无使用权限，需清除应用数据。", "暂时退出应用", "清除应用数据"),
            AppRun.visibleTexts(dialog.window!!.decorView))
        val background = TypedValue()
        // With resolveRefs true, TypedValue.data holds the resolved colour, which must be fully
        // transparent.
        assertTrue(dialog.context.theme.resolveAttribute(android.R.attr.windowBackground, background, true))
        assertEquals("TransparentDialog background", Color.TRANSPARENT, background.data)
        assertEquals("no badge request without the permission", 0, grid(activity).adapter!!.itemCount)

        // The cancel button ends the process; exitStatusOf traps that call and must report status
        // 0.
        assertEquals(0, AppRun.exitStatusOf { dialog.findViewById<View>(R.id.cancel).performClick() })
        assertFalse(dialog.isShowing)
    }

    @Test
    fun backLeavesTheApp() {
        AppRun.serveAs("4103")
        grantStorage()
        val activity = launchToGrid()
        // The back button also ends the process with status 0, and the activity is left finishing.
        assertEquals(0, AppRun.exitStatusOf { activity.findViewById<View>(R.id.btn_back).performClick() })
        assertTrue(activity.isFinishing)
    }
}

/*
 * Drives MainActivity end to end under Robolectric against a local HTTP server that AppRun.serveAs
 * starts for one user id, then checks both what the screen shows and what the server stores. Each
 * test serves a different user id, and the first test expects the points label to start at 0.
 * Every test opens the activity with open(), acts through tap, tapTag and draw, and waits with
 * AppRun.until because server replies arrive asynchronously. serverToday reads the server's copy
 * of a day's drill over HTTP to confirm what was submitted. The points expectations follow the
 * scoring rule in the class comment.
 */
package com.xh.daily

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xh.daily.support.AppRun
import com.xh.daily.ui.impl.HistoryActivity
import com.xh.daily.ui.impl.MainActivity
import com.xh.daily.ui.presenter.SubmitParentStrokesCallback
import com.xh.daily.utils.FileManager
import com.xh.daily.view.TopicTrainingDoQuestionView
import com.zhitongyunle.xh_handwriting.HandWritingView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate

/**
 * Job 2: the drill screen (MainActivity) as WelcomeActivity opens it, against the stand-in server.
 * Figures follow DrillStore's rules: a first attempt earns 10 + 10 when correct, a later one 2.
 */
@RunWith(RobolectricTestRunner::class)
class MainJobTest {

    /**
     * Builds the activity with the subject extra and, when one is given, a date extra in the
     * yyyy-mm-dd form that LocalDate.toString produces. It then takes the activity through setup()
     * and blocks until the question view has rendered at least one target. If loading never
     * finishes, the assertion fails the test rather than returning a blank screen.
     */
    private fun open(subject: Int, date: String? = null): MainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("SUBJECTID", subject)
        if (date != null) intent.putExtra("date", date)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The question data comes from the server asynchronously, so setup() alone is not enough;
        // until polls the condition instead.
        assertTrue("question shown", AppRun.until { questionView(activity).getRenderedQuestionTargets().isNotEmpty() })
        AppRun.layout(activity.window.decorView)  // pages of composite questions
        return activity
    }

    private fun questionView(a: MainActivity) = a.findViewById<TopicTrainingDoQuestionView>(R.id.topic_training_question_view)
    private fun text(a: MainActivity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
     */
    private fun shown(a: MainActivity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE
    /**
     * This is null when no target is active, so a comparison against an id fails quietly instead
     * of throwing.
     */
    private fun qid(a: MainActivity) = questionView(a).getActiveQuestionTarget()?.sourceItem?.questionId

    /** Clicks [id]; the app drops a second click of one view within 800 ms (ViewShakeOnClickListener). */
    private fun tap(a: MainActivity, id: Int) {
        AppRun.tap(a.findViewById(id))
    }

    /**
     * Finds an answer control by its view tag inside the question view, for example qt_option_B
     * for option B. When the tag is missing, the assertion message lists the visible texts so the
     * failure shows what was on screen. The click goes through performClick, not through
     * AppRun.tap.
     */
    private fun tapTag(a: MainActivity, tag: String) {
        val v: View? = questionView(a).findViewWithTag(tag)
        assertTrue("$tag in ${AppRun.visibleTexts(questionView(a))}", v != null)
        v!!.performClick()
    }

    /**
     * Draws one stroke through x 40, 120 and 200 at y 80. Later checks look for these points
     * serialized as x,y pairs in order: [40,80,120,80,200,80].
     */
    private fun draw(board: HandWritingView) = AppRun.draw(board, listOf(40f, 120f, 200f), 80f)

    /**
     * Joins the points label and the streak label so that one string comparison checks both.
     */
    private fun points(a: MainActivity) = text(a, R.id.tv_history) + " / " + text(a, R.id.tv_streak)

    /**
     * Fetches the server's stored drill for one user, subject and date, sending the UserId and
     * SchoolId headers. The date defaults to today in the JVM's zone. The tests index the returned
     * data array at 0 to get the first group.
     */
    private fun serverToday(base: String, user: String, subject: Int, date: String = LocalDate.now().toString()): JSONArray {
        val c = URL("$base/api/v1/daily-drill/today?subject=$subject&date=$date").openConnection() as HttpURLConnection
        c.setRequestProperty("UserId", user)
        c.setRequestProperty("SchoolId", "88")
        return JSONObject(c.inputStream.readBytes().toString(Charsets.UTF_8)).getJSONArray("data")
    }

    @Test
    fun correctChoiceIsSubmittedShowsResultAndPoints() {
        AppRun.serveAs("7201")
        val a = open(2)
        // A new user starts with 0 points and no streak, and m101 is the first question of subject
        // 2.
        assertEquals("积分 0 / 已连续打卡0天", points(a))
        assertEquals("m101", qid(a))
        assertEquals("选择题", text(a, R.id.tv_question_name))
        assertTrue(text(a, R.id.tv_catalog_name), text(a, R.id.tv_catalog_name).contains("一元一次方程"))

        tapTag(a, "qt_option_B")
        tap(a, R.id.tv_submit)
        // A correct first attempt scores 10 for the attempt plus 10 for being correct, so the
        // total is 20, and it starts a one-day streak.
        assertTrue("result panel", AppRun.until { shown(a, R.id.ll_result) && points(a) == "积分 20 / 已连续打卡1天" })
        assertEquals("回答正确", text(a, R.id.tv_state))
        assertTrue(shown(a, R.id.ll_results))
        val rows = a.findViewById<RecyclerView>(R.id.rcv_results)
        AppRun.layout(a.window.decorView)  // binds the result rows
        val row = rows.getChildAt(0)
        // The correct choice fills the first result row with one answer view and one solution-step
        // view.
        assertTrue("answer and steps row", row != null &&
            row.findViewById<LinearLayout>(R.id.ll_answers).childCount == 1 &&
            row.findViewById<LinearLayout>(R.id.ll_step).childCount == 1)

        // the day's other question is still open: "下一题" leads to it
        assertEquals("下一题", text(a, R.id.tv_next_question))
        assertTrue(shown(a, R.id.tv_next_question))
        tap(a, R.id.tv_next_question)
        assertTrue(AppRun.until { qid(a) == "m102" })
        assertEquals("填空题（主）", text(a, R.id.tv_question_name))
        // The next question opens unanswered, with the result panel hidden and the submit button
        // back.
        assertTrue(!shown(a, R.id.ll_result) && shown(a, R.id.tv_submit))
    }

    @Test
    fun wrongChoiceFirstAsksToThinkAgainThenCountsAsWrong() {
        AppRun.serveAs("7202")
        val a = open(2)
        tapTag(a, "qt_option_A")
        tap(a, R.id.tv_submit)
        // A wrong first attempt still earns the 10 attempt points but not the 10 for correctness,
        // so the total is 10. Instead of the answer, the app shows one think-again hint.
        assertTrue("think-again panel", AppRun.until { shown(a, R.id.ll_thinking) && points(a) == "积分 10 / 已连续打卡1天" })
        assertEquals("再想一想，这个选项还不正确", text(a, R.id.tv_state))
        assertEquals(1, a.findViewById<LinearLayout>(R.id.ll_thinkings).childCount)
        assertEquals("继续答题", text(a, R.id.tv_continue))

        tap(a, R.id.tv_continue)
        assertTrue("answering again", AppRun.until { !shown(a, R.id.ll_result) && shown(a, R.id.tv_submit) })
        tapTag(a, "qt_option_C")
        tap(a, R.id.tv_submit)
        // The second try counts as a later attempt, worth 2, so the total becomes 10 + 2 = 12, and
        // this time the answer is marked wrong.
        assertTrue("wrong again", AppRun.until { text(a, R.id.tv_state) == "回答错误" && points(a) == "积分 12 / 已连续打卡1天" })
        assertTrue("answers and steps instead of the hint", !shown(a, R.id.ll_thinking) && shown(a, R.id.ll_results))
        assertEquals("重做", text(a, R.id.tv_continue))
        tap(a, R.id.tv_continue)  // redo: the same question, open again
        assertTrue("redo", AppRun.until { qid(a) == "m101" && !shown(a, R.id.ll_result) && shown(a, R.id.tv_submit) })
    }

    @Test
    fun handwritingAnswerIsSelfCheckedUploadedAndShownAnsweredLater() {
        val base = AppRun.serveAs("7203")
        val a = open(7)
        assertEquals("p101", qid(a))
        // Moving on leaves p101 unanswered, and that later makes the result panel offer the
        // skipped question.
        tap(a, R.id.tv_next)
        assertTrue(AppRun.until { qid(a) == "p102" })
        draw(questionView(a).findViewById(R.id.qt_hand_writing_hwv))

        tap(a, R.id.tv_submit)  // proofread: the pupil now marks the answer
        assertTrue("self-check scene", AppRun.until { questionView(a).findViewWithTag<View>("qt_mark_right_0") != null })
        tapTag(a, "qt_mark_right_0")
        // The second submit, made after the pupil marks the answer right, sends the self-checked
        // answer.
        tap(a, R.id.tv_submit)
        // A self-marked correct first attempt scores the same 20 as an auto-graded correct choice.
        assertTrue("result panel", AppRun.until { shown(a, R.id.ll_result) && points(a) == "积分 20 / 已连续打卡1天" })
        assertEquals("回答正确", text(a, R.id.tv_state))
        assertEquals("练习跳过习题", text(a, R.id.tv_next_question))  // p101 was skipped
        tap(a, R.id.tv_next_question)
        assertTrue("back to the skipped one", AppRun.until { qid(a) == "p101" && !shown(a, R.id.ll_result) })

        // The strokes are written locally under the app's base path as .hw files.
        val hw = File(FileManager.getBaseFilePath(), "handwriting").listFiles { f -> f.name.endsWith(".hw") }.orEmpty()
        assertTrue("hw file saved", hw.any { it.readText().contains("[40,80,120,80,200,80]") })
        // Index 1 of the first group's questions is p102, and its answer content should hold the
        // uploaded file's URL.
        val answer = serverToday(base, "7203", 7).getJSONObject(0).getJSONArray("questions")
            .getJSONObject(1).getJSONObject("answer").getString("answerContent")
        // Matches a .hw URL on the loopback file server inside the answer content, stopping at a
        // quote or a backslash because the content is JSON text.
        val url = Regex("http://127\\.0\\.0\\.1:\\d+/XHFileServer/files/[^\"\\\\]+\\.hw").find(answer)?.value
        assertTrue("file URL in $answer", url != null)
        assertTrue("uploaded strokes", URL(url).readText().contains("[40,80,120,80,200,80]"))

        // A second activity for the same user reloads everything from the server, so this step
        // checks what was persisted, not what was held in memory.
        val again = open(7)
        assertEquals("p101", qid(again))
        tap(again, R.id.tv_next)
        assertTrue("answered p102", AppRun.until { qid(again) == "p102" && shown(again, R.id.ll_result) })
        assertEquals("回答正确", text(again, R.id.tv_state))
        val board = questionView(again).findViewWithTag<HandWritingView>("qt_board_0")
        // The board restores its strokes from the uploaded file.
        assertTrue("strokes restored", board != null && board.strokes.contains("[40,80,120,80,200,80]"))
    }

    @Test
    fun compositeQuestionIsAnsweredChildByChildAndSubmittedOnce() {
        val base = AppRun.serveAs("7204")
        val yesterday = LocalDate.now().minusDays(1).toString()
        val a = open(2, yesterday)
        // Three targets are rendered: the parent m301 and its two children.
        assertEquals(3, questionView(a).getRenderedQuestionTargets().size)
        tapTag(a, "qt_option_A")                       // child 1: choice
        draw(questionView(a).findViewWithTag("qt_board_0"))  // child 2: handwriting box
        // One submit covers both children, and only the handwriting child needs a self-check step.
        tap(a, R.id.tv_submit)
        assertTrue("child 2 self-check", AppRun.until { questionView(a).findViewWithTag<View>("qt_mark_right_0") != null })
        tapTag(a, "qt_mark_right_0")
        tap(a, R.id.tv_submit)
        assertTrue("result panel", AppRun.until { shown(a, R.id.ll_result) })
        assertEquals("回答正确", text(a, R.id.tv_state))
        // The result list has two rows, one for each child.
        assertEquals(2, a.findViewById<RecyclerView>(R.id.rcv_results).adapter?.itemCount)
        val answer = serverToday(base, "7204", 2, yesterday).getJSONObject(0).getJSONArray("questions")
            .getJSONObject(0).getJSONObject("answer")
        // The parent is stored once. The children's answers are nested inside it as a JSON string
        // in the studentAnswer field of answerContent.
        assertEquals("correct", answer.getString("selfCheckResult"))
        val children = JSONArray(JSONObject(answer.getString("answerContent")).getString("studentAnswer"))
        assertEquals("m301-1", children.getJSONObject(0).getString("questionId"))
        assertEquals("m301-2", children.getJSONObject(1).getString("questionId"))
        // The handwriting child's answer is a file URL on the file server, not raw strokes.
        assertTrue(children.toString(), children.getJSONObject(1).getString("studentAnswer").contains("/XHFileServer/files/"))

        assertEquals("完成今日练习", text(a, R.id.tv_end_work))  // the day's only question is done
        assertTrue(shown(a, R.id.tv_end_work))
        tap(a, R.id.tv_end_work)
        // Finishing the day opens HistoryActivity and closes the drill screen.
        assertEquals(HistoryActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun compositeShownAfterItsSubmitKeepsItsSubQuestions() {
        AppRun.serveAs("7205")
        val a = open(2, LocalDate.now().minusDays(1).toString())
        SubmitParentStrokesCallback(a.presenter, null).invoke(null)  // the parent's step after a submit, no handwriting
        // After the callback, the rendering must still list the parent before its two children, in
        // this order.
        assertEquals(listOf("m301", "m301-1", "m301-2"),
            questionView(a).getRenderedQuestionTargets().map { it.first.qtQuestionEntity.questionContent.questionId })
    }
}

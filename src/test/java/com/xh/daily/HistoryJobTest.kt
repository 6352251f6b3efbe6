/*
 * Robolectric tests of the history screen, run at a landscape tablet size against a server that
 * AppRun.serveAs prepares for one pupil. Drill holds the shared steps. It finds a day of this
 * month whose question group fits a test and submits answers through the app's own MainModel. It
 * launches HistoryActivity, waits until it has loaded, and maps days to cells of the month grid.
 * Answers come back on other threads, so every step that depends on them polls with AppRun.until
 * or settle rather than asserting at once. A typical test submits first, then opens the screen,
 * drives it by taps and checks the drawn texts.
 */
package com.xh.daily

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xh.daily.network.AbstractOnApiListener
import com.xh.daily.network.response.DailyDrillQuestion
import com.xh.daily.network.response.DailyDrillTaskResponseDTO
import com.xh.daily.network.response.RequestFailBean
import com.xh.daily.network.response.TopicDetailItemResponse
import com.xh.daily.support.AppRun
import com.xh.daily.ui.impl.HistoryActivity
import com.xh.daily.ui.impl.MainActivity
import com.xh.daily.ui.model.MainModel
import com.xh.daily.ui.model.TopicTrainingSubmitAnswerRequest
import com.xh.daily.util.TimeUtils
import com.xh.daily.view.TopicTrainingDoQuestionView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.YearMonth

/** Shared steps of the history, rank and player job tests: the pupil's answers go through the app's own MainModel. */
internal object Drill {
    /**
     * Taken from the app's own formatter so the tests and the app agree on "today".
     * LocalDate.parse needs the ISO yyyy-MM-dd form.
     */
    fun today(): LocalDate = LocalDate.parse(TimeUtils.getYMDTime(System.currentTimeMillis()))

    /** The day's groups of a subject as the app's MainModel.getToday reads them from the server. */
    fun groups(date: LocalDate, subject: Int): List<TopicDetailItemResponse> {
        // Written by the callback and polled from the test thread. A null success counts as an
        // empty list, and a failure also yields an empty list.
        var got: List<TopicDetailItemResponse>? = null
        var failed = false
        MainModel().getToday(date.toString(), subject, object : AbstractOnApiListener<List<TopicDetailItemResponse>>() {
            override fun onSuccess(t: List<TopicDetailItemResponse>?) { got = t ?: emptyList() }
            override fun onError(failBean: RequestFailBean?) { failed = true }
        })
        assertTrue("today answered", AppRun.until { got != null || failed })
        return got ?: emptyList()
    }

    /** A day of the current month (today first, then back, then forward) whose group fits [fits]. */
    fun dayWhere(subject: Int, fits: (TopicDetailItemResponse) -> Boolean): Pair<LocalDate, TopicDetailItemResponse> {
        // Order: today, then back to the 1st, then forward to the month's end. With today the 10th
        // of a 30-day month, that is 10, 9, …, 1, then 11, …, 30. Each day costs one request, and
        // the first fitting group wins.
        val today = today()
        val days = (0 until today.dayOfMonth).map { today.minusDays(it.toLong()) } +
            (1..(today.lengthOfMonth() - today.dayOfMonth)).map { today.plusDays(it.toLong()) }
        for (d in days) groups(d, subject).firstOrNull(fits)?.let { return d to it }
        throw AssertionError("no day of this month fits")
    }

    /** Submits an answer as MainActivity does, through MainModel.submitAnswer; the choice reply is the key when [correct]; [answerContent] replaces the whole answer content. */
    fun submit(date: LocalDate, subject: Int, q: DailyDrillQuestion, correct: Boolean, name: String = "小明", answerContent: String? = null): DailyDrillTaskResponseDTO {
        // The key is the first answer file's content, or empty when there is none.
        val key = q.answerFiles?.firstOrNull()?.answerContent ?: ""
        // A wrong reply is the first of A–D not in the key. For example, key "AC" gives "B". A key
        // holding all four letters makes first throw NoSuchElementException.
        val reply = if (correct) key else "ABCD".first { it !in key }.toString()
        // proofreadResult is 1 for right and 2 for wrong, matching client_result below.
        val entry = JSONObject().put("stuReply", reply).put("proofreadResult", if (correct) 1 else 2)
        // studentAnswer is itself JSON text nested inside the content object.
        val content = JSONObject().put("answerType", 2).put("scene", 4).put("studentAnswer", JSONArray().put(entry).toString())
        val request = TopicTrainingSubmitAnswerRequest(
            question_type = "${q.questionSystemType}", answer_content = answerContent ?: content.toString(), check_type = q.checkType ?: 1,
            client_result = if (correct) "correct" else "incorrect", cost_time = 30_000L,
            date = date.toString(), questionId = q.questionId, subject = subject, studentName = name)
        var got: DailyDrillTaskResponseDTO? = null
        var error: RequestFailBean? = null
        MainModel().submitAnswer(q.questionId!!, request, object : AbstractOnApiListener<DailyDrillTaskResponseDTO>() {
            override fun onSuccess(t: DailyDrillTaskResponseDTO?) { got = t }
            // A failure without a bean still records one, so the poll below can end.
            override fun onError(failBean: RequestFailBean?) { error = failBean ?: RequestFailBean() }
        })
        assertTrue("submit answered", AppRun.until { got != null || error != null })
        // Put ahead of the return so a failed submit reports the server's tip rather than a bare
        // null error.
        assertNotNull("submit failed: ${error?.tipInfo}", got)
        return got!!
    }

    fun launchHistory(subject: Int): HistoryActivity {
        // The subject goes as the SUBJECT extra, which the screen reads on creation.
        val intent = Intent(RuntimeEnvironment.getApplication(), HistoryActivity::class.java).putExtra(HistoryActivity.SUBJECT, subject)
        val activity = Robolectric.buildActivity(HistoryActivity::class.java, intent).setup().get()
        assertTrue("history loaded", AppRun.until { loaded(activity) })
        return activity
    }

    /**
     * Loaded means all three hold: the month label is drawn, the month grid has cells, and the day
     * panel shows either the empty view or a redo label.
     */
    private fun loaded(a: HistoryActivity): Boolean = text(a, R.id.tv_month).isNotEmpty() &&
        (a.findViewById<RecyclerView>(R.id.rv_month).adapter?.itemCount ?: 0) > 0 &&
        (shown(a, R.id.ll_empty) || text(a, R.id.tv_redo).isNotEmpty())

    fun text(a: Activity, id: Int): String = a.findViewById<TextView>(id).text.toString()
    fun text(v: View, id: Int): String = v.findViewById<TextView>(id).text.toString()
    fun shown(a: Activity, id: Int): Boolean = a.findViewById<View>(id).visibility == View.VISIBLE

    /** Lays the window out at a tablet size, so the lists bind their rows. */
    fun layout(a: Activity) = AppRun.layout(a.window.decorView)

    /**
     * Scrolling then laying out makes the list bind the row. The non-null assertion fails if the
     * position still has no view holder.
     */
    fun row(a: Activity, listId: Int, position: Int): View {
        val list = a.findViewById<RecyclerView>(listId)
        list.scrollToPosition(position)
        layout(a)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps like a pupil: later than the app's 800 ms repeat guard. */
    fun tap(v: View) = assertTrue("tap handled", AppRun.tap(v))

    /** The month grid's cell of [day]: leading padding days, then the month's days. */
    fun cell(a: HistoryActivity, day: LocalDate): View =
        row(a, R.id.rv_month, TimeUtils.weekPaddingDays(day.withDayOfMonth(1).toString(), true).size + day.dayOfMonth - 1)

    /** Taps [day]'s cell and waits until that day's detail and its first question are drawn anew. */
    fun openDay(a: HistoryActivity, day: LocalDate) {
        // Cleared first, so the wait below cannot pass on the previous day's texts.
        a.findViewById<TextView>(R.id.tv_date).text = ""
        a.findViewById<TextView>(R.id.tv_redo).text = ""
        tap(cell(a, day))
        assertTrue("detail of $day", AppRun.until {
            text(a, R.id.tv_date).startsWith(dayLabel(day)) && text(a, R.id.tv_redo).isNotEmpty()
        })
        settle() // lets the screen's 300 ms delayed reveal of results run before the next tap
    }

    /** Idles the main looper for about a second while network threads may answer. */
    fun settle() = repeat(10) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        Thread.sleep(30)
    }

    /**
     * Rebuilds the screen's day label from yyyy-MM-dd, keeping the zero-padded month and day.
     */
    fun dayLabel(day: LocalDate): String = day.toString().split("-").let { "${it[1]}月${it[2]}日" }

    /**
     * Same idea for the month header: year and zero-padded month with Chinese markers.
     */
    fun monthLabel(m: YearMonth): String = m.toString().split("-").let { "${it[0]}年${it[1]}月" }
}

/** Job 5: the history screen (HistoryActivity) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class HistoryJobTest {
    /**
     * Cleared per test so getTextOfLatestToast sees only this test's toasts.
     */
    @Before
    fun reset() = ShadowToast.reset()

    @Test
    fun monthStatsGridAndADaysQuestionsFollowTheSubmittedAnswer() {
        // Each test serves a different pupil id. The stats checked here count only this test's
        // single submission.
        AppRun.serveAs("5101", "88", "小明")
        val (day, group) = Drill.dayWhere(2) { (it.questions?.size ?: 0) >= 2 }
        val first = group.questions!![0]
        Drill.submit(day, 2, first, correct = true)

        val a = Drill.launchHistory(2)
        assertEquals(Drill.monthLabel(YearMonth.now()), Drill.text(a, R.id.tv_month))
        // One correct answer on one day gives 1 done, 共1天, 100% and 1/1.
        assertEquals("1", Drill.text(a, R.id.tv_done))
        assertEquals("共1天", Drill.text(a, R.id.tv_total))
        assertEquals("100%", Drill.text(a, R.id.tv_correctRate))
        assertEquals("1/1", Drill.text(a, R.id.tv_correct_state))
        val grid = a.findViewById<RecyclerView>(R.id.rv_month)
        // The grid always fills whole weeks, so its size is a multiple of 7.
        assertEquals("whole weeks", 0, grid.adapter!!.itemCount % 7)
        val cell = Drill.cell(a, day)
        // Today's cell shows 今 in place of its number.
        assertEquals(if (day == Drill.today()) "今" else "${day.dayOfMonth}", Drill.text(cell, R.id.item_tv_date))
        // +20 is the score the test expects on a correctly answered day.
        assertEquals("+20", Drill.text(cell, R.id.item_tv_score))
        // createdFromResId tells which drawable resource the cell background was inflated from.
        assertEquals(R.drawable.bg_daily_point_right,
            shadowOf(cell.findViewById<View>(R.id.item_root).background).createdFromResId)

        Drill.openDay(a, day)
        val total = group.questions!!.size
        assertEquals("${Drill.dayLabel(day)}，今日共${total}题", Drill.text(a, R.id.tv_date))
        assertEquals(group.catalogName, Drill.text(a, R.id.tv_catalog_name))
        assertEquals(total, a.findViewById<RecyclerView>(R.id.rcv_questions).adapter!!.itemCount)
        // The first question is chosen at once: answered, so redo and its results are open.
        assertTrue(AppRun.until { Drill.text(a, R.id.tv_redo) == "重做" && Drill.shown(a, R.id.rcv_results) })
        assertTrue(!Drill.shown(a, R.id.ll_lock))
        // The second question is not answered yet: practice starts and the analysis is locked.
        Drill.tap(Drill.row(a, R.id.rcv_questions, 1).findViewById(R.id.item_question))
        assertTrue(AppRun.until { Drill.text(a, R.id.tv_redo) == "开始练习" })
        assertTrue(Drill.shown(a, R.id.ll_lock))
        assertTrue(!Drill.shown(a, R.id.rcv_results))
        assertEquals("the tapped chip is the selected one", listOf(false, true),
            (0..1).map { Drill.row(a, R.id.rcv_questions, it).findViewById<View>(R.id.item_question).isSelected })

        // Stays within the month: the day before, unless the day is the 1st, then the 2nd.
        val other = if (day.dayOfMonth > 1) day.minusDays(1) else day.plusDays(1)
        Drill.tap(Drill.cell(a, other))
        assertEquals("the tapped day is the selected one", listOf(true, false),
            listOf(other, day).map { Drill.cell(a, it).findViewById<View>(R.id.item_root).isSelected })
    }

    @Test
    fun aDayWithOneQuestionShowsItWithoutChipsAndItsSubQuestionsAsResultRows() {
        AppRun.serveAs("5107", "88", "小雨")
        // A single parent question with sub-questions, answered wrong below.
        val (day, group) = Drill.dayWhere(2) { it.questions?.size == 1 && !it.questions!![0].sonQuestions.isNullOrEmpty() }
        val parent = group.questions!![0]
        Drill.submit(day, 2, parent, correct = false)
        val a = Drill.launchHistory(2)
        Drill.openDay(a, day)
        // With one question the header states the verdict instead of a count, and the chip list
        // stays hidden.
        assertEquals("${Drill.dayLabel(day)}，本日作答错误", Drill.text(a, R.id.tv_date))
        assertTrue(Drill.shown(a, R.id.iv_state))
        assertTrue(!Drill.shown(a, R.id.rcv_questions))
        assertEquals("重做", Drill.text(a, R.id.tv_redo))
        val sons = parent.sonQuestions!!.size
        assertTrue(AppRun.until { a.findViewById<RecyclerView>(R.id.rcv_results).adapter!!.itemCount == sons })
        // Result rows are labelled 小题1 to 小题n in sub-question order.
        assertEquals((1..sons).map { "小题$it" }, (0 until sons).map { Drill.text(Drill.row(a, R.id.rcv_results, it), R.id.tv_num) })
    }

    @Test
    fun subQuestionsStayInOrderWhenAnEarlierOneHasHandwritingToFetch() {
        AppRun.serveAs("5108", "88", "小雪")
        val (day, group) = Drill.dayWhere(2) { it.questions?.size == 1 && (it.questions!![0].sonQuestions?.size ?: 0) >= 2 }
        val parent = group.questions!![0]
        // The first sub-question's reply is a handwriting file reference with inputType 3. The
        // others are plain text. Its fetch finishes later than the rest.
        val replies = parent.sonQuestions!!.mapIndexed { i, son ->
            val reply = if (i == 0) "http://files.example/hw/0.hw" else "3"
            JSONObject().put("questionId", son.questionId).put("answerType", 2)
                .put("studentAnswer", JSONArray().put(JSONObject().put("index", 0).put("stuReply", reply).put("inputType", 3)).toString())
        }
        // The whole answer content is replaced by a per-sub-question array under answerType 3.
        Drill.submit(day, 2, parent, correct = false, answerContent = JSONObject().put("answerType", 3).put("scene", 4)
            .put("studentAnswer", JSONArray(replies).toString()).toString())
        val a = Drill.launchHistory(2)
        Drill.openDay(a, day)
        val view = a.findViewById<TopicTrainingDoQuestionView>(R.id.topic_training_question_view)
        // One rendered target for the parent plus one per sub-question.
        assertTrue(AppRun.until { view.getRenderedQuestionTargets().size == parent.sonQuestions!!.size + 1 })
        val targets = view.getRenderedQuestionTargets()
        // Each rendered question must be paired with the answer for the same question id, whatever
        // order the fetches finish in.
        assertEquals(targets.map { it.second?.questionId }, targets.map { it.first.qtQuestionEntity.questionContent.questionId })
    }

    @Test
    fun pagingMonthsStopsAtTheLaunchMonthAndTheCurrentMonth() {
        AppRun.serveAs("5102", "88", "小红")
        val a = Drill.launchHistory(2)
        // The screen opens on the current month, so paging forward is refused with a toast.
        Drill.tap(a.findViewById(R.id.iv_next))
        assertEquals("已经没有了", ShadowToast.getTextOfLatestToast())
        // The presenter's date is the launch date, and paging back must stop at its month.
        val launch = YearMonth.from(LocalDate.parse(a.presenter.date))
        var month = YearMonth.now()
        while (month > launch) {
            month = month.minusMonths(1)
            Drill.tap(a.findViewById(R.id.iv_last))
            val expected = Drill.monthLabel(month)
            assertTrue("paged to $expected", AppRun.until { Drill.text(a, R.id.tv_month) == expected })
            // Whole Monday-to-Sunday weeks: the days before the 1st from its Monday, after the last day up to its Sunday.
            val cells = month.atDay(1).dayOfWeek.value - 1 + month.lengthOfMonth() + 7 - month.atEndOfMonth().dayOfWeek.value
            val grid = a.findViewById<RecyclerView>(R.id.rv_month)
            // The poll's result is ignored here, so the next line reports the actual count on
            // failure.
            AppRun.until { grid.adapter!!.itemCount == cells }
            assertEquals("cells of $month", cells, grid.adapter!!.itemCount)
        }
        // Reset so the toast checked below can only come from this last tap.
        ShadowToast.reset()
        Drill.tap(a.findViewById(R.id.iv_last))
        assertEquals("已经没有了", ShadowToast.getTextOfLatestToast())
        // The refused tap leaves the header on the launch month.
        assertEquals(Drill.monthLabel(launch), Drill.text(a, R.id.tv_month))
    }

    @Test
    fun changingSubjectInThePopupReloadsStatsAndTheDay() {
        AppRun.serveAs("5103", "88", "小刚")
        val (day, group) = Drill.dayWhere(2) { true }
        Drill.submit(day, 2, group.questions!![0], correct = true)
        // Subject 1's first group today, which the panel must show once that subject is chosen.
        val chinese = Drill.groups(Drill.today(), 1).first()
        val a = Drill.launchHistory(2)
        assertEquals("1", Drill.text(a, R.id.tv_done))

        Drill.tap(a.findViewById(R.id.tv_subject))
        AppRun.until { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!
        val list = popup.contentView.findViewById<RecyclerView>(R.id.rlv_subject)
        // The popup's list is measured and laid out by hand at 400 px wide so position 0 gets a
        // bound row.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 400, list.measuredHeight)
        val yuwen = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("语文", Drill.text(yuwen, R.id.tv_subject))
        Drill.tap(yuwen)

        // Switching subject reloads the header, the month stats (0 done for a subject with no
        // answers) and the day panel.
        assertTrue("reloaded for 语文", AppRun.until {
            Drill.text(a, R.id.tv_subject) == "语文" && Drill.text(a, R.id.tv_done) == "0" &&
                Drill.text(a, R.id.tv_catalog_name) == chinese.catalogName
        })
        assertTrue("popup closed", !popup.isShowing)
        assertTrue("the day's panel is shown again", Drill.shown(a, R.id.ll_result))
    }

    @Test
    fun redoIsStartedForAResultAndOnlyRESULT_OKReloadsTheDay() {
        AppRun.serveAs("5104", "88", "小军")
        val (day, group) = Drill.dayWhere(2) { (it.questions?.size ?: 0) >= 2 }
        val first = group.questions!![0]
        Drill.submit(day, 2, first, correct = true)
        val a = Drill.launchHistory(2)
        Drill.openDay(a, day)
        assertEquals("重做", Drill.text(a, R.id.tv_redo))
        val attempts = a.findViewById<RecyclerView>(R.id.rcv_tasks)
        // rcv_tasks lists redo attempts only, so a day answered once shows none.
        assertEquals("the first attempt is not a redo", 0, attempts.adapter!!.itemCount)

        Drill.tap(a.findViewById(R.id.tv_redo))
        // The redo is started for a result with request code 0, carrying questionId, date and
        // SUBJECTID.
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(MainActivity::class.java.name, started.intent.component!!.className)
        assertEquals(0, started.requestCode)
        assertEquals(first.questionId, started.intent.getStringExtra("questionId"))
        assertEquals(day.toString(), started.intent.getStringExtra("date"))
        assertEquals(2, started.intent.getIntExtra("SUBJECTID", -1))

        // The redo is answered wrong (as MainActivity would submit it); a cancelled return reloads nothing.
        Drill.submit(day, 2, first, correct = false)
        // RESULT_CANCELED must leave the list empty even after settle gives any reload time to
        // run.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        Drill.settle()
        assertEquals(0, attempts.adapter!!.itemCount)
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null)
        // RESULT_OK reloads the day, and the wrong redo appears as one row.
        assertTrue("reloaded", AppRun.until { attempts.adapter!!.itemCount == 1 })
        Drill.layout(a)
        val redoRow = attempts.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(Drill.text(redoRow, R.id.item_tv_description).endsWith("重做错误"))
        // After the wrong redo, the next step offered is 知识概述, unlike 变式训练 after a right answer.
        assertEquals("知识概述", Drill.text(a, R.id.tv_next))
    }

    @Test
    fun analysisUnlocksAfterMainActivityStartsTheQuestionAgain() {
        AppRun.serveAs("5105", "88", "小丽")
        val (day, group) = Drill.dayWhere(2) { (it.questions?.size ?: 0) >= 2 }
        val second = group.questions!![1]
        val a = Drill.launchHistory(2)
        Drill.openDay(a, day)
        assertEquals("开始练习", Drill.text(a, R.id.tv_redo))
        Drill.tap(Drill.row(a, R.id.rcv_questions, 1).findViewById(R.id.item_question))
        assertTrue(AppRun.until { Drill.shown(a, R.id.ll_lock) })

        // Seeking the analysis starts MainActivity plainly, not for a result.
        Drill.tap(a.findViewById(R.id.tv_seek))
        val seek = shadowOf(a).nextStartedActivity
        assertEquals(MainActivity::class.java.name, seek.component!!.className)
        assertEquals(second.questionId, seek.getStringExtra("questionId"))
        // MainActivity is built from the very intent the history screen sent.
        val main = Robolectric.buildActivity(MainActivity::class.java, seek).setup().get()
        assertTrue("main loaded the question", AppRun.until { main.presenter.question?.questionId == second.questionId })
        main.presenter.current(true) // what MainActivity's "重做"/"继续答题" button does

        Drill.tap(Drill.row(a, R.id.rcv_questions, 1).findViewById(R.id.item_question)) // shown again
        assertTrue("unlocked", AppRun.until { Drill.shown(a, R.id.rcv_results) && !Drill.shown(a, R.id.ll_lock) })
    }

    @Test
    fun nextStepOpensTheTutorAppOrToastsWhenItIsMissing() {
        AppRun.serveAs("5106", "88", "小亮")
        // Only questions with a specialBookId get the next-step link.
        val (day, group) = Drill.dayWhere(2) { !it.questions?.firstOrNull()?.specialBookId.isNullOrEmpty() }
        val first = group.questions!![0]
        Drill.submit(day, 2, first, correct = true)
        val a = Drill.launchHistory(2)
        Drill.openDay(a, day)
        assertTrue(Drill.shown(a, R.id.ll_next))
        assertEquals("变式训练", Drill.text(a, R.id.tv_next))

        Drill.tap(a.findViewById(R.id.tv_next))
        val link = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        // The link carries the question's book id, catalog id and the variant stage as query
        // parameters.
        assertEquals("app://com.xh.xtutor/topic-training?book_id=${first.specialBookId}" +
            "&topic_id=${first.specialCatalogId}&target_stage=variant", link.data.toString())

        // With checks on, startActivity throws ActivityNotFoundException for an intent no activity
        // resolves. The screen shows the toast below in its place.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true) // no app handles the link now
        Drill.tap(a.findViewById(R.id.tv_next))
        assertEquals("无法打开AI小海，请确认是否安装", ShadowToast.getTextOfLatestToast())
    }
}

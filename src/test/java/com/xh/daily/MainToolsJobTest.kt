/*
 * Exercises MainActivity's side tools for physics question p102 under Robolectric. These are the
 * feedback dialog's checks and post, the draft board and pen toolbar, and the AI tutor panel,
 * whose traffic goes through a CommonWebView as javascript: URLs. Each test opens the activity for
 * its own user, then reads results from toasts, from the WebView's last loaded URL, or, by
 * reflection, from the feedback list inside AppRun's server. Tutor messages are JSON,
 * Base64-encoded into a sendMessage call, so sentMessage decodes them before any field is checked.
 * The last test calls QuestionContextBuilder directly, without an activity.
 */
package com.xh.daily

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.xh.daily.dialog.FeedbackDialogFragment
import com.xh.daily.network.response.DailyDrillQuestion
import com.xh.daily.support.AppRun
import com.xh.daily.util.QuestionContextBuilder
import com.xh.daily.ui.impl.MainActivity
import com.xh.daily.view.ContextTipsSelectionView
import com.xh.daily.view.TopicTrainingDoQuestionView
import com.xh.daily.view.tagflowlayout.TagFlowLayout
import com.xh.daily.web.CommonWebView
import com.xh.handwritingtool.weiget.HandWritingToolView
import com.zhitongyunle.xh_handwriting.HandWritingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL

/**
 * Jobs 3 and 4 of MainActivity against the stand-in server: feedback, draft board, pen toolbar and
 * the AI tutor panel (what the app hands to its WebView). Physics (7) has one group: p101 (choice)
 * and p102 (handwriting, type 6); opening with questionId=p102 shows that question unanswered.
 */
@RunWith(RobolectricTestRunner::class)
class MainToolsJobTest {

    /**
     * serveAs runs before the activity is built so that its first requests reach this user's
     * server state. The wait covers both the presenter holding p102 and the title being filled in,
     * because both arrive asynchronously.
     */
    private fun open(user: String): MainActivity {
        AppRun.serveAs(userId = user)
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("SUBJECTID", 7).putExtra("questionId", "p102")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertTrue("question shown", AppRun.until { activity.presenter.question?.questionId == "p102" &&
            activity.findViewById<TextView>(R.id.tv_question_name).text.isNotEmpty() })
        return activity
    }

    /** Waits past the 800 ms double-click guard of shakeClick listeners (it reads the wall clock). */
    private fun pause() = Thread.sleep(900)

    /**
     * Walks the tree depth-first from root, root included, and collects every view of the given
     * type. It is used for views that have no id, such as the answer boards and the crop overlay.
     */
    private fun <T : View> all(root: View, type: Class<T>): List<T> {
        val out = ArrayList<T>()
        fun walk(v: View) {
            if (type.isInstance(v)) out.add(type.cast(v)!!)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /**
     * Finds a tag chip by its visible text; first throws NoSuchElementException when nothing
     * matches, which fails the test.
     */
    private fun tag(layout: TagFlowLayout, text: String): View =
        (0 until layout.childCount).map { layout.getChildAt(it) }
            .first { AppRun.visibleTexts(it).contains(text) }

    /**
     * Reaches AppRun.server.store.state.feedback through private fields, one getDeclaredField call
     * per level. A renamed field throws NoSuchFieldException, and a null value fails on the !!
     * operator.
     */
    @Suppress("UNCHECKED_CAST")
    private fun storedFeedback(): List<JsonObject> {
        fun field(o: Any, name: String): Any = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)!!
        return field(field(field(AppRun, "server"), "store"), "state").let { field(it, "feedback") } as List<JsonObject>
    }

    /**
     * Strips the javascript:sendMessage('...') wrapper, decodes the Base64 without line wraps as
     * UTF-8, and parses the JSON object. Only the last loaded URL is visible, so it reads only the
     * latest message.
     */
    private fun sentMessage(web: CommonWebView): JsonObject {
        val url = shadowOf(web).lastLoadedUrl
        assertTrue(url, url.startsWith("javascript:sendMessage('") && url.endsWith("')"))
        val base64 = url.removePrefix("javascript:sendMessage('").removeSuffix("')")
        return JsonParser.parseString(String(Base64.decode(base64, Base64.NO_WRAP), Charsets.UTF_8)).asJsonObject
    }

    /**
     * Clicks ll_feedback, then polls the fragment manager, because the dialog fragment is added
     * asynchronously and its view exists only after it has been created.
     */
    private fun feedbackDialog(activity: MainActivity): FeedbackDialogFragment {
        activity.findViewById<View>(R.id.ll_feedback).performClick()
        var dialog: FeedbackDialogFragment? = null
        assertTrue("feedback dialog", AppRun.until {
            dialog = activity.supportFragmentManager.fragments.filterIsInstance<FeedbackDialogFragment>().firstOrNull()
            dialog?.view != null
        })
        return dialog!!
    }

    @Test
    fun feedbackRefusesNoChoiceAndPostsTheChosenOnes() {
        val activity = open("7301")
        val dialog = feedbackDialog(activity)
        val root = dialog.requireView()
        val questionTags = root.findViewById<TagFlowLayout>(R.id.tl_question)
        val productTags = root.findViewById<TagFlowLayout>(R.id.tl_product)
        assertEquals(listOf("题目太简单", "题目太难", "题目有错误", "解析看不懂", "其他"), AppRun.visibleTexts(questionTags))
        assertEquals(listOf("操作不方便", "功能不完善", "不满意", "其他"), AppRun.visibleTexts(productTags))
        // The size is recorded before the refused confirms, so the test can show that they add
        // nothing.
        val before = storedFeedback().size

        // Confirm is refused until both groups have a choice, and the toast names the group that
        // is still empty.
        root.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("请选择题目问题", ShadowToast.getTextOfLatestToast())
        tag(questionTags, "题目太难").performClick()
        root.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("请选择产品问题", ShadowToast.getTextOfLatestToast())
        // Runs the main looper five times over about half a second, so any post that had started
        // would reach the server before the count is compared.
        repeat(5) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals("nothing posted while refused", before, storedFeedback().size)
        assertTrue("dialog stays open", dialog.isShowing)

        // Choosing 其他 in the product group also requires text in et_content2 before confirm
        // succeeds.
        tag(productTags, "其他").performClick()
        root.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("请输入产品具体感受", ShadowToast.getTextOfLatestToast())
        root.findViewById<EditText>(R.id.et_content2).setText("字太小")
        root.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue("posted", AppRun.until { ShadowToast.getTextOfLatestToast() == "反馈提交成功" })
        assertFalse("dialog closed", dialog.isShowing)
        val posted = storedFeedback().last()
        // The post carries the user, the open question from the intent and subject 7.
        assertEquals("7301", posted.get("userId").asString)
        assertEquals("p102", posted.get("questionId").asString)
        assertEquals(7, posted.get("subject").asInt)
        val items = posted.getAsJsonArray("feedbacks").map { it.asJsonObject }
        assertEquals(listOf("题目太难", "其他"), items.map { it.get("reason").asString })
        // subType tells which group each reason came from: 1 for the question group, then 2 for
        // the product group.
        assertEquals(listOf(1, 2), items.map { it.get("subType").asInt })
        assertEquals("字太小", items[1].get("text").asString)
    }

    @Test
    fun fixedFeedbackOptionsCountAsChoices() {
        val activity = open("7305")
        val root = feedbackDialog(activity).requireView()
        // tv_other reveals et_content. Choosing tv_hard next hides it again, and the posted
        // reasons leave out the free-text option.
        root.findViewById<View>(R.id.tv_other).performClick()
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.et_content).visibility)
        root.findViewById<View>(R.id.tv_hard).performClick()
        assertEquals(View.GONE, root.findViewById<View>(R.id.et_content).visibility)
        root.findViewById<View>(R.id.tv_dissatisfied).performClick()
        root.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue("posted", AppRun.until { ShadowToast.getTextOfLatestToast() == "反馈提交成功" })
        // The fixed options post their own reason strings, which differ from the tag chips' texts.
        val items = storedFeedback().last().getAsJsonArray("feedbacks").map { it.asJsonObject.get("reason").asString }
        assertEquals(listOf("太难", "不满意"), items)
    }

    @Test
    fun draftBoardAndPenToolbarDriveTheirBoards() {
        val activity = open("7302")
        val draft = activity.findViewById<View>(R.id.fl_draft_root)
        val draftBoard = activity.findViewById<HandWritingView>(R.id.hv_draft)
        activity.findViewById<View>(R.id.tv_draft).performClick()
        assertEquals(View.VISIBLE, draft.visibility)
        val draftTool = activity.findViewById<HandWritingToolView>(R.id.hand_writing_tool_view2)
        draftTool.getChildAt(1).performClick() // eraser
        assertTrue(draftBoard.isEraser)
        activity.findViewById<View>(R.id.iv_draft_close).performClick()
        assertEquals(View.GONE, draft.visibility)

        val questionView = activity.findViewById<TopicTrainingDoQuestionView>(R.id.topic_training_question_view)
        val boards = all(questionView, HandWritingView::class.java)
        assertTrue("answer boards of p102", boards.isNotEmpty())
        // The answer toolbar applies to every board in the question view, and choosing a pen turns
        // the eraser off.
        val tool = activity.findViewById<HandWritingToolView>(R.id.hand_writing_tool_view)
        tool.getChildAt(1).performClick() // eraser
        assertTrue(boards.all { it.isEraser })
        tool.getChildAt(4).performClick() // red pen
        assertTrue(boards.none { it.isEraser })
        assertTrue(boards.all { it.penColor == android.graphics.Color.RED })
        assertTrue("draft board untouched by the answer toolbar", draftBoard.isEraser)
    }

    @Test
    fun aiTutorGetsTheTopicAndTheQuestionWithTheTypedText() {
        val activity = open("7303")
        val web = activity.findViewById<CommonWebView>(R.id.web_view)
        // On opening, the activity already asks the page for the chat list of topic c-7-01, with
        // an empty topic name and message.
        assertEquals("javascript:getChatList({\"topic_id\":\"c-7-01\",\"topic_name\":\"\",\"msg\":\"\",\"app_id\":\"1\"})",
            shadowOf(web).lastLoadedUrl)
        activity.findViewById<View>(R.id.tv_xiaohai).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_webview).visibility)

        activity.findViewById<View>(R.id.btn_send_question).performClick()
        // Empty input only shows a toast, and the last loaded URL is still the getChatList call.
        assertEquals("请输入问题", ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("javascript:getChatList("))
        // Without this wait, the earlier click on the same button would make the next one fall
        // inside the 800 ms guard and be dropped.
        pause()
        activity.findViewById<EditText>(R.id.et_input_question).setText("路程怎么算？")
        activity.findViewById<View>(R.id.btn_send_question).performClick()
        val sent = sentMessage(web)
        assertEquals("human", sent.get("role").asString)
        assertEquals("路程怎么算？", sent.get("content").asString)
        // A plain typed question goes with mode 2 and an empty attachments array.
        assertEquals(2, sent.get("mode").asInt)
        assertEquals("p102", sent.get("question_id").asString)
        assertEquals("<p>一辆汽车以 20 m/s 的速度匀速行驶 5 s，求它通过的路程。</p>", sent.get("question_content").asString)
        assertEquals(0, sent.getAsJsonArray("attachments").size())
        assertEquals("", activity.findViewById<EditText>(R.id.et_input_question).text.toString())

        // text selected in the page comes back through the AndroidBridge interface, then "问AI" and a chip
        val bridge = shadowOf(web).getJavascriptInterface("AndroidBridge")
        // Calls the bridge method by reflection, the way the page's script would, passing the
        // selected text and its bounding rect as JSON.
        bridge.javaClass.getMethod("onSelectionChanged", String::class.java, String::class.java).apply { isAccessible = true }
            .invoke(bridge, "匀速行驶", "{\"left\":10,\"top\":20,\"right\":60,\"bottom\":40}")
        // Idles the main looper so the selection popup posted from the bridge call gets shown.
        shadowOf(Looper.getMainLooper()).idle()
        // single fails unless exactly one 问AI view exists in the window.
        all(activity.window.decorView, TextView::class.java).single { it.text.toString() == "问AI" }.performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cl_pick_main).visibility)
        val chip = activity.findViewById<TextView>(R.id.tv_pick_bt1)
        assertEquals("解释这句话", chip.text.toString())
        chip.performClick()
        // The message content is the chip's label followed by the selection in double quotes.
        assertEquals("解释这句话\"匀速行驶\"", sentMessage(web).get("content").asString)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cl_pick_main).visibility)
    }

    /** iv_crop, then a tap on the overlay's "问AI" button (above the right edge of the centred 58% x 36% box). */
    private fun cropAndConfirm(activity: MainActivity): ContextTipsSelectionView {
        activity.findViewById<View>(R.id.iv_crop).performClick()
        val overlay = all(activity.findViewById(R.id.root_main), ContextTipsSelectionView::class.java).single()
        assertTrue(AppRun.until { overlay.width > 0 && overlay.visibility == View.VISIBLE })
        overlay.draw(Canvas(Bitmap.createBitmap(overlay.width, overlay.height, Bitmap.Config.ARGB_8888)))
        val d = activity.resources.displayMetrics.density
        // A centred box 58% wide spans 21% to 79% of the width. With a 1000 px overlay at density
        // 2, x = 790 - 90 = 700, which is 45 dp left of the box's right edge.
        val x = overlay.width * 0.79f - 45 * d
        // A centred box 36% tall starts at 32% of the height, and the tap lands 42 dp above that
        // edge, but never less than 20 dp from the top. For example, at 800 px and density 2: 256
        // - 40 - 44 = 172.
        val y = maxOf(overlay.height * 0.32f - 20 * d - 22 * d, 20 * d)
        val t = SystemClock.uptimeMillis()
        // A down and an up at the same point, 50 ms apart, make a single tap.
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        return overlay
    }

    @Test
    fun cropScreenshotIsUploadedAndSentAsAttachment() {
        val activity = open("7304")
        val web = activity.findViewById<CommonWebView>(R.id.web_view)
        val overlay = cropAndConfirm(activity)
        val chip = activity.findViewById<TextView>(R.id.tv_pick_bt1)
        // Once the crop is taken, the chip offers 讲解这张图 and the overlay hides.
        assertTrue("screenshot attached", AppRun.until { chip.text.toString() == "讲解这张图" })
        assertEquals(View.GONE, overlay.visibility)
        // The pause lets the second iv_crop click get past the click guard.
        pause()
        cropAndConfirm(activity)
        // A second crop is refused because an image is already attached.
        assertTrue("one image at most", AppRun.until { ShadowToast.getTextOfLatestToast() == "最多只能添加1张图片" })

        chip.performClick()
        // The message is sent only after the screenshot uploads, so the test polls for it.
        assertTrue("sent after upload", AppRun.until { shadowOf(web).lastLoadedUrl.startsWith("javascript:sendMessage") })
        val sent = sentMessage(web)
        assertEquals("讲解这张图", sent.get("content").asString)
        // The image message carries scenario as the string "1".
        assertEquals("1", sent.get("scenario").asString)
        assertEquals("p102", sent.get("question_id").asString)
        val attachment = sent.getAsJsonArray("attachments").single().asJsonObject
        assertEquals("image", attachment.get("type").asString)
        val url = attachment.get("url").asString
        // The system property holds the base address of the local server that also serves the
        // uploaded files.
        assertTrue(url, url.startsWith(System.getProperty("xh.stub.server") + "/XHFileServer/files/"))
        // the file server holds a screenshot that MainPresenter saved in the cache
        val uploaded = URL(url).readBytes()
        val saved = java.io.File(activity.cacheDir, "topic_training_context_tips").listFiles()!!
        // The uploaded bytes must equal one of the files in the topic_training_context_tips cache
        // folder, byte for byte.
        assertTrue(uploaded.isNotEmpty() && saved.any { it.readBytes().contentEquals(uploaded) })
        assertEquals("attachment cleared after sending", View.GONE, activity.findViewById<View>(R.id.fl_image_preview).visibility)
    }

    @Test
    fun tutorContextOfAChildJoinsItsParent() {
        val parent = DailyDrillQuestion(questionId = "p", stemContent = "P", answerContent = "PA")
        val child = DailyDrillQuestion(questionId = "c", parentQuestionId = "p", stemContent = "C", answerContent = "CA")
        val joined = QuestionContextBuilder.build(child, listOf(parent))
        // A child whose parent is in the list comes after the parent: ids are joined by a comma,
        // and stems and answers by a newline.
        assertEquals(listOf("p,c", "P\nC", "PA\nCA"), listOf(joined.question_id, joined.question_content, joined.question_answer))
        val alone = QuestionContextBuilder.build(child, emptyList())
        // Without its parent in the list, the child's own fields stand alone.
        assertEquals(listOf("c", "C", "CA"), listOf(alone.question_id, alone.question_content, alone.question_answer))
        val noAnswer = QuestionContextBuilder.build(child.copy(answerContent = null), listOf(parent.copy(stemContent = null)))
        // Null parts become empty strings, but the newline separator is kept.
        assertEquals(listOf("\nC", "PA\n"), listOf(noAnswer.question_content, noAnswer.question_answer))
        // A parentQuestionId of "0" counts as no parent, so the question keeps only its own id
        // even when other questions are listed.
        assertEquals("p", QuestionContextBuilder.build(parent.copy(parentQuestionId = "0"), listOf(child)).question_id)
    }
}

/*
 * Each test turns inline JSON into a DailyDrillQuestion with Gson and shows it on an Activity
 * built by Robolectric. It then answers through the views, by clicks on tagged options or strokes
 * drawn by AppRun.draw, and checks the outcome. Choice and handwriting answers are checked in the
 * scene-4 JSON made by answerJson. The fill-in test checks which number button is selected. The
 * science tests drive a QuestionDoingScene directly through createView, change and
 * getStuReplyBitmap.
 */
package com.xh.daily.view

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.xh.daily.R
import com.xh.daily.network.response.DailyDrillQuestion
import com.xh.daily.question.QuestionDoingScene
import com.xh.daily.support.AppRun
import com.xh.daily.ui.model.TopicTrainingAnswerPayloadMapper
import com.xh.daily.ui.model.TopicTrainingQuestionMapper
import com.zhitongyunle.xh_handwriting.HandWritingView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The question-type stand-ins as the drill screen uses them: a DailyDrillQuestion mapped by
 * TopicTrainingQuestionMapper, shown in TopicTrainingDoQuestionView, answered through its views and
 * read back with TopicTrainingAnswerPayloadMapper.
 */
@RunWith(RobolectricTestRunner::class)
class QuestionViewTest {

    /**
     * The mapped question and its source item go in as one-element lists in the same order. The
     * view is set as content of an Activity already taken through setup(), so it is attached when
     * it is answered.
     */
    private fun show(json: String): TopicTrainingDoQuestionView {
        val item = Gson().fromJson(json, DailyDrillQuestion::class.java)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = TopicTrainingDoQuestionView(activity)
        activity.setContentView(view)
        view.showQuestions(listOf(TopicTrainingQuestionMapper.toQtQuestion(item)), listOf(item))
        return view
    }

    /** The unified answer JSON (scene 4) of the shown question, as MainActivity builds it for submitting. */
    private fun answerJson(view: TopicTrainingDoQuestionView): JSONObject {
        // The !! relies on the one shown question being the active target; collect is given only
        // the question object of that target's view.
        val target = view.getActiveQuestionTarget()!!
        val collected = TopicTrainingAnswerPayloadMapper.collect(target.questionView.question)
        // studentAnswer in the result is a JSON array stored as a string, which the tests parse a
        // second time.
        return JSONObject(TopicTrainingAnswerPayloadMapper.toUnifiedSingleJson(collected, 4))
    }

    @Test
    fun pickedChoiceIsReadBackAndMarkedAgainstTheKey() {
        val view = show("""{"questionId":"q1","questionSystemType":1,"stemContent":"<p>2x + 3 = 7</p>",
            "answerFiles":[{"index":0,"inputType":1,"optionsNum":4,"answerContent":"B"}]}""")
        view.findViewWithTag<View>("qt_option_B").performClick()
        view.findViewWithTag<View>("qt_option_C").performClick()   // a single choice keeps the last pick
        val json = answerJson(view)
        // answerType is 2 for this choice question and 1 for the handwriting one below.
        assertEquals(2, json.getInt("answerType"))
        val reply = JSONArray(json.getString("studentAnswer")).getJSONObject(0)
        assertEquals("C", reply.getString("stuReply"))
        assertEquals(2, reply.getInt("proofreadResult"))            // 2 = wrong against the key B
    }

    @Test
    fun drawnStrokeIsReadBackAsHandwritingAnswer() {
        val view = show("""{"questionId":"q2","questionSystemType":6,"stemContent":"<p>s = vt</p>",
            "answerFiles":[{"index":0,"inputType":3,"answerContent":"100 m"}]}""")
        val board = view.findViewById<HandWritingView>(R.id.qt_hand_writing_hwv)
        // Three x values at one y of 60 make a single stroke, read back as points that alternate x
        // and y: 30,60,90,60,150,60.
        AppRun.draw(board, listOf(30f, 90f, 150f), 60f)
        val json = answerJson(view)
        assertEquals(1, json.getInt("answerType"))
        // stuReply of the first answer is itself a JSON array of strokes held in a string, hence
        // the second parse.
        val stroke = JSONArray(JSONArray(json.getString("studentAnswer")).getJSONObject(0).getString("stuReply"))
        assertEquals("[30,60,90,60,150,60]", stroke.getJSONObject(0).getJSONArray("points").toString())
    }

    @Test
    fun fillInBoardsAfterATextAnswerSelectTheirOwnNumber() {
        // Answers 0 and 2 use inputType 3, as the handwriting answer above does; answer 1 uses
        // inputType 2.
        val view = show("""{"questionId":"q3","questionSystemType":3,"stemContent":"<p>1 + 1 = _, 2 + 2 = _, 3 + 3 = _</p>",
            "answerFiles":[{"index":0,"inputType":3},{"index":1,"inputType":2},{"index":2,"inputType":3}]}""")
        val area = view.findViewById<ViewGroup>(R.id.qt_doing_ll)   // a line, then the boards of answers 1 and 3
        // Child 0 is the line, so children 1 and 2 are the two boards; the lambda reads their
        // number buttons afresh each time it is called.
        val selected = { (1..2).map { area.getChildAt(it).findViewById<View>(R.id.qt_item_question_num_btn).isSelected } }
        // Before any drawing, only the first board's number is selected.
        assertEquals(listOf(true, false), selected())
        AppRun.draw(area.getChildAt(2).findViewById(R.id.qt_hand_writing_hwv), listOf(30f, 90f), 60f)
        // A stroke on the second board moves the selection there.
        assertEquals(listOf(false, true), selected())
    }

    /** Builds a handwriting question with three answers in [scene] and answers the scene's view. */
    private fun buildScience(scene: QuestionDoingScene): View = scene.createView(
        Robolectric.buildActivity(Activity::class.java).setup().get(), TopicTrainingQuestionMapper.toQtQuestion(Gson().fromJson(
            """{"questionId":"q4","questionSystemType":6,"stemContent":"<p>(1) (2) (3)</p>",
            "answerFiles":[{"index":0,"inputType":3},{"index":1,"inputType":3},{"index":2,"inputType":3}]}""", DailyDrillQuestion::class.java)))

    @Test
    fun scienceBoardShownByChangeGivesItsBitmap() {
        val scene = QuestionDoingScene()
        val root = buildScience(scene)
        // The board is found only after change(0, 2), and the test expects the stroke drawn on it
        // to come back from getStuReplyBitmap(2).
        scene.change(0, 2)
        AppRun.draw(root.findViewById(R.id.qt_hand_writing_hwv), listOf(30f, 90f), 60f)
        assertNotNull(scene.getStuReplyBitmap(2))
    }

    @Test
    fun rebuiltScienceSceneShowsItsBoardAgain() {
        val scene = QuestionDoingScene()
        val area = buildScience(scene).findViewById<ViewGroup>(R.id.qt_doing_ll)
        buildScience(scene)   // the scene empties and refills the container it found first
        assertEquals(1, area.childCount)
    }
}

/*
 * Unit-tests the rules the answering screen follows, without any server or activity.
 * TopicTrainingQuestionFlow chooses the action from scene and question type, and its prepare
 * methods move a question between scenes. TopicTrainingAnswerPayloadMapper collects a question's
 * replies into JSON, either single or composite, and reads that JSON back into questions.
 * TopicTrainingQuestionMapper opens a question in the scene that its stored answer, marks or
 * result imply. The helpers build every question through the mapper with replies placed at their
 * indices, so each test starts from what the presenter would hold.
 */
package com.xh.daily.ui.model

import android.util.SparseArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.xh.daily.network.response.DailyDrillQuestion
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTResultEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the answering job rests on: which action a question gets, and how answers travel to and from the server. */
@RunWith(RobolectricTestRunner::class)
class AnswerRulesTest {

    /** A fresh question of [type] as the presenter maps it, with the pupil's [replies] (index = position). */
    private fun question(id: String, type: Int, vararg replies: String?): QTQuestion =
        TopicTrainingQuestionMapper.toQtQuestion(DailyDrillQuestion(questionId = id, questionSystemType = type)).apply {
            // Each reply goes at its own index with inputType 3; with no replies, the sparse array
            // the mapper created is left untouched.
            if (replies.isNotEmpty()) qtQuestionEntity.resultDataSparse = SparseArray<QTResultEntity>().also { sparse ->
                replies.forEachIndexed { i, r -> sparse.put(i, QTResultEntity().apply { index = i; stuReply = r; inputType = 3 }) }
            }
        }

    /**
     * Sets proofreadResult on entries that already exist, so the question needs at least as many
     * replies as there are marks.
     */
    private fun marks(q: QTQuestion, vararg proofread: Int) = proofread.forEachIndexed { i, m ->
        q.qtQuestionEntity.resultDataSparse[i].proofreadResult = m.toByte()
    }

    private fun json(s: String): JsonObject = JsonParser.parseString(s).asJsonObject

    @Test
    fun actionDependsOnSceneAndWhetherTheTypeIsProofread() {
        val flow = TopicTrainingQuestionFlow
        // actionFor(scene, type): in scene 1, type 1 goes straight to SUBMIT, types 6 and 3 go to
        // PROOFREAD first, scene 2 leads to SUBMIT, scene 4 to REDO, and scene 0 hides the action.
        assertEquals(TopicTrainingQuestionAction.SUBMIT, flow.actionFor(1, 1)) // choice: no self-check
        assertEquals(TopicTrainingQuestionAction.PROOFREAD, flow.actionFor(1, 6)) // handwriting: self-check first
        assertEquals(TopicTrainingQuestionAction.PROOFREAD, flow.actionFor(1, 3))
        assertEquals(TopicTrainingQuestionAction.SUBMIT, flow.actionFor(2, 6))
        assertEquals(TopicTrainingQuestionAction.REDO, flow.actionFor(4, 6))
        assertEquals(TopicTrainingQuestionAction.HIDDEN, flow.actionFor(0, 6))
        // the prepared states lead to the next action of the chain
        val q = question("q", 6, "S0")
        // prepareProofread moves the question into the scene whose action is SUBMIT, and also
        // shows the answer.
        assertEquals(TopicTrainingQuestionAction.SUBMIT, flow.actionFor(flow.prepareProofread(q).sceneType, 6))
        assertTrue(q.isShowAnswer)
        assertEquals(TopicTrainingQuestionAction.REDO, flow.actionFor(flow.prepareSubmit(q).sceneType, 6))
        // prepareRedo returns to scene 1, hides the answer and clears every reply.
        flow.prepareRedo(q)
        assertEquals(1, q.sceneType)
        assertFalse(q.isShowAnswer)
        assertEquals(0, q.qtQuestionEntity.resultDataSparse.size())
    }

    @Test
    fun finishedNeedsEveryReplyAndSelfCheckEveryMark() {
        val flow = TopicTrainingQuestionFlow
        assertFalse("no replies yet", flow.isQuestionFinished(question("q", 6)))
        // A null reply in any box leaves a handwriting question unfinished, while a choice
        // question looks only at its first entry.
        assertFalse("one box empty", flow.isQuestionFinished(question("q", 6, "S0", null)))
        assertTrue(flow.isQuestionFinished(question("q", 6, "S0", "S1")))
        assertTrue("a choice counts its first entry only", flow.isQuestionFinished(question("q", 1, "B", null)))

        val checked = question("q", 6, "S0", "S1")
        assertFalse("no marks yet", flow.isSelfCheckComplete(checked))
        // A mark of 0 counts as not yet marked; the question is complete only once every entry is
        // 1 or 2.
        marks(checked, 1, 0)
        assertFalse("one mark missing", flow.isSelfCheckComplete(checked))
        marks(checked, 1, 2)
        assertTrue(flow.isSelfCheckComplete(checked))
        // For type 10 the list overload decides: (1,2) with (1,0) is incomplete, while (0,0) with
        // (1,2) is complete.
        assertFalse("type 10 needs the section marks", flow.isSelfCheckComplete(10, listOf(1, 2), listOf(1, 0)))
        assertTrue(flow.isSelfCheckComplete(10, listOf(0, 0), listOf(1, 2)))
    }

    @Test
    fun singleAnswerPayloadCarriesTypeSceneRepliesAndStemAndRestores() {
        val written = question("q6", 6, "S0").apply { qtQuestionEntity.stemData = QTResultEntity().apply { stuReply = "STEM" } }
        val collected = TopicTrainingAnswerPayloadMapper.collect(written)
        // Changing the collected copy must not reach the question, which proves collect copies the
        // replies.
        collected.answers[0].stuReply = "changed"
        assertEquals("collect is a snapshot", "S0", written.qtQuestionEntity.resultDataSparse[0].stuReply)
        collected.answers[0].stuReply = "S0"
        // Scene 2 is written into the payload, and the handwriting type maps to answerType 1.
        val payload = json(TopicTrainingAnswerPayloadMapper.toUnifiedSingleJson(collected, 2))
        assertEquals("handwriting answer", 1, payload.get("answerType").asInt)
        assertEquals(2, payload.get("scene").asInt)
        assertEquals("STEM", payload.get("annotationUrl").asString)
        // studentAnswer is itself a JSON string, so it is parsed a second time to reach the reply
        // array.
        val reply = JsonParser.parseString(payload.get("studentAnswer").asString).asJsonArray.single().asJsonObject
        assertEquals("S0", reply.get("stuReply").asString)
        assertEquals("STEM", reply.get("stemStrokes").asString)

        val choice = json(TopicTrainingAnswerPayloadMapper.toUnifiedSingleJson(
            TopicTrainingAnswerPayloadMapper.collect(question("q1", 1, "B", "C")), 2))
        assertEquals("choice answer", 2, choice.get("answerType").asInt)
        assertEquals("a choice sends its first entry only", 1,
            JsonParser.parseString(choice.get("studentAnswer").asString).asJsonArray.size())

        // the stored payload is read back into a fresh question of the same id
        val restored = question("q6", 6)
        // Restoring fills the replies, the stem strokes and the scene, and reports true.
        assertTrue(TopicTrainingAnswerPayloadMapper.restoreToQuestion(restored, payload.toString(), null, "q6"))
        assertEquals("S0", restored.qtQuestionEntity.resultDataSparse[0].stuReply)
        assertEquals("STEM", restored.qtQuestionEntity.stemData.stuReply)
        assertEquals(2, restored.sceneType)
        // Content that is not valid JSON is refused with false.
        assertFalse("unreadable content", TopicTrainingAnswerPayloadMapper.restoreToQuestion(question("q6", 6), "{oops", null, "q6"))
    }

    @Test
    fun compositePayloadHoldsEachChildAndHandsOutOnlyTheAskedOne() {
        val children = listOf(
            TopicTrainingCollectedQuestionAnswer("c1", TopicTrainingAnswerPayloadMapper.collect(question("c1", 1, "A"))),
            TopicTrainingCollectedQuestionAnswer("c2", TopicTrainingAnswerPayloadMapper.collect(question("c2", 6, "S2"))))
        // The composite payload carries scene 4 and the note at the top, with the children's
        // payloads inside studentAnswer.
        val parent = TopicTrainingAnswerPayloadMapper.toUnifiedCompositeJson(children, 4, "NOTE")
        val top = json(parent)
        assertEquals(2, top.get("answerType").asInt)
        assertEquals(4, top.get("scene").asInt)
        assertEquals("NOTE", top.get("annotationUrl").asString)
        val subs = JsonParser.parseString(top.get("studentAnswer").asString).asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("c1", "c2"), subs.map { it.get("questionId").asString })
        // Each child keeps its own answerType: 2 for the choice child and 1 for the handwriting
        // child.
        assertEquals(listOf(2, 1), subs.map { it.get("answerType").asInt })

        // The child's payload takes the parent's scene and its own studentAnswer string,
        // unchanged.
        val second = json(TopicTrainingAnswerPayloadMapper.resolvePayloadForChild(parent, "c2")!!)
        assertEquals(1, second.get("answerType").asInt)
        assertEquals(4, second.get("scene").asInt)
        assertEquals(subs[1].get("studentAnswer").asString, second.get("studentAnswer").asString)
        assertNull("unknown child", TopicTrainingAnswerPayloadMapper.resolvePayloadForChild(parent, "c9"))

        // Unlike resolvePayloadForChild, this returns the collected answers and not JSON.
        val first = TopicTrainingAnswerPayloadMapper.resolvePayloadForQuestion(parent, "c1")!!
        assertEquals(listOf("A"), first.answers.map { it.stuReply })
        assertNull("the parent's note stays on the parent", first.stemData)
        // parse alone cannot choose among the children, so it answers null for a composite.
        assertNull("a composite payload needs a child id", TopicTrainingAnswerPayloadMapper.parse(parent))
    }

    @Test
    fun clientResultFollowsTheMarks() {
        // Each mark becomes one entry's proofreadResult, and the text value of the result is
        // compared.
        fun result(vararg m: Int) = TopicTrainingAnswerPayloadMapper.resolveClientResult(
            m.map { QTResultEntity().apply { proofreadResult = it.toByte() } }).value
        // All 1 gives correct, a mix of 1 and 2 gives halfCorrect, and a 2 with a 0, like no marks
        // at all, gives incorrect.
        assertEquals("correct", result(1, 1))
        assertEquals("halfCorrect", result(1, 2))
        assertEquals("incorrect", result(2, 0))
        assertEquals("incorrect", result())
    }

    @Test
    fun mappedQuestionOpensInTheSceneOfItsStoredAnswer() {
        val item = DailyDrillQuestion(questionId = "q6", questionSystemType = 6)
        val fresh = TopicTrainingQuestionMapper.toQtQuestion(item)
        assertEquals(1, fresh.sceneType)
        assertFalse(fresh.isShowAnswer)

        val pending = TopicTrainingAnswerPayloadMapper.toUnifiedSingleJson(
            TopicTrainingAnswerPayloadMapper.collect(question("q6", 6, "S0", "S1")), 2)
        // A pending answer written in scene 2 reopens the question for self-checking, with the
        // answer shown and both replies restored.
        val selfChecking = TopicTrainingQuestionMapper.toQtQuestion(item, null, pending)
        assertEquals(2, selfChecking.sceneType)
        assertTrue(selfChecking.isShowAnswer)
        assertEquals("S1", selfChecking.qtQuestionEntity.resultDataSparse[1].stuReply)

        // The marks JSON sets scene 4 and one proofreadResult per index, which override the
        // pending payload's scene 2.
        val marks = "{\"sceneType\":4,\"answers\":[{\"index\":0,\"proofreadResult\":1,\"sectionIndex\":-1,\"sectionProofreadResult\":0}," +
            "{\"index\":1,\"proofreadResult\":2,\"sectionIndex\":-1,\"sectionProofreadResult\":0}]}"
        val submitted = TopicTrainingQuestionMapper.toQtQuestion(item, null, pending, marks, null)
        assertEquals(4, submitted.sceneType)
        assertTrue(submitted.isShowAnswer)
        assertEquals(listOf<Byte>(1, 2), (0..1).map { submitted.qtQuestionEntity.resultDataSparse[it].proofreadResult })
        // A system result alone, with no marks, still opens the question in scene 4.
        assertEquals("a system result alone marks it submitted", 4,
            TopicTrainingQuestionMapper.toQtQuestion(item, null, pending, null, "correct").sceneType)
        // With no answer at all, the question opens fresh in scene 1 with the answer hidden.
        val neverOpened = TopicTrainingQuestionMapper.toQtQuestion(item, answer = null)
        assertEquals("no answer summary: not submitted", 1, neverOpened.sceneType)
        assertFalse(neverOpened.isShowAnswer)
    }
}

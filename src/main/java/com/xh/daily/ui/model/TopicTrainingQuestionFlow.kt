/*
 * Decides which action a topic-training question offers from its scene type and question system
 * type, and checks its recorded results for being finished, self-checked and right. The prepare
 * methods change sceneType and isShowAnswer on the same instance, moving a question between scenes
 * 1, 2 and 4, and actionFor maps each of those scenes back to an action. Every check reads the
 * question's resultDataSparse. System type 10 is judged by its section fields. When checking for
 * finished answers, type 1 is judged only by its first entry.
 */
package com.xh.daily.ui.model

import android.util.SparseArray
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTResultEntity

object TopicTrainingQuestionFlow {

    /**
     * Scene 1 offers PROOFREAD only for system types outside isNotNeedProofread, so type 3 gives
     * PROOFREAD and type 1 gives SUBMIT; scenes 2 and 4 are the ones the prepare methods set, and
     * any other scene value hides the action.
     */
    fun actionFor(sceneType: Int, questionSystemType: Int): TopicTrainingQuestionAction = when (sceneType) {
        1 -> if (isNotNeedProofread(questionSystemType)) {
            TopicTrainingQuestionAction.SUBMIT
        } else {
            TopicTrainingQuestionAction.PROOFREAD
        }

        2 -> TopicTrainingQuestionAction.SUBMIT
        4 -> TopicTrainingQuestionAction.REDO
        else -> TopicTrainingQuestionAction.HIDDEN
    }

    fun questionSystemType(question: QTQuestion): Int =
        question.qtQuestionEntity.questionContent.questionSystemType

    fun isQuestionFinished(question: QTQuestion): Boolean {
        val questionSystemType = questionSystemType(question)
        // A question with no result array counts as unfinished, while an empty array counts as
        // finished in both branches because each helper returns true for size 0.
        val resultDataSparse = question.qtQuestionEntity.resultDataSparse ?: return false
        return if (questionSystemType == 10) {
            isSubsectionFinished(resultDataSparse)
        } else {
            isResultSparseFinished(dealChoiceQuestion(question))
        }
    }

    fun isSelfCheckComplete(question: QTQuestion): Boolean =
        isSelfCheckComplete(
            questionSystemType(question),
            question.qtQuestionEntity.resultDataSparse
        )

    /**
     * Copies each entry's two proofread bytes into parallel lists in key order, so both lists end
     * up the same length; a missing entry fails the whole check instead of being skipped.
     */
    fun isSelfCheckComplete(
        questionSystemType: Int,
        resultDataSparse: SparseArray<QTResultEntity>?,
    ): Boolean {
        if (resultDataSparse == null) return false
        val size = resultDataSparse.size()
        if (size == 0) return false
        val proofreadResults = ArrayList<Byte>(size)
        val sectionProofreadResults = ArrayList<Byte>(size)
        for (i in 0 until size) {
            val entity = resultDataSparse.get(resultDataSparse.keyAt(i)) ?: return false
            proofreadResults.add(entity.proofreadResult)
            sectionProofreadResults.add(entity.sectionProofreadResult)
        }
        return isSelfCheckComplete(questionSystemType, proofreadResults, sectionProofreadResults)
    }

    /** 所有作答项的批改结果均为 1 时视为正确。 */
    fun isRight(question: QTQuestion): Boolean {
        // A missing or empty result array is never right, and only proofreadResult is read, so
        // section results play no part here even for type 10.
        val sparse = question.qtQuestionEntity.resultDataSparse ?: return false
        if (sparse.size() == 0) return false
        for (i in 0 until sparse.size()) {
            val entity = sparse.get(sparse.keyAt(i)) ?: return false
            if (entity.proofreadResult.toInt() != 1) return false
        }
        return true
    }

    fun isSelfCheckComplete(
        questionSystemType: Int,
        proofreadResults: List<Byte>,
        sectionProofreadResults: List<Byte>,
    ): Boolean {
        if (proofreadResults.isEmpty()) return false
        // Type 10 is judged by its section results, every other type by its whole-question
        // results.
        val activeResults = if (questionSystemType == 10) {
            sectionProofreadResults
        } else {
            proofreadResults
        }
        // When called directly with a shorter section list, say three proofread results and two
        // section results, the check fails before any value is read.
        if (activeResults.size < proofreadResults.size) return false
        // Byte is signed, so any zero or negative result counts as not yet checked: [1, 2] passes,
        // [1, 0] fails.
        return activeResults.all { it > 0 }
    }

    /**
     * Returns the same instance it was given, now in scene 4, for which actionFor offers REDO.
     */
    fun prepareSubmit(question: QTQuestion): QTQuestion {
        question.sceneType = 4
        question.isShowAnswer = true
        return question
    }

    /**
     * Scene 2 makes actionFor offer SUBMIT next.
     */
    fun prepareProofread(question: QTQuestion): QTQuestion {
        question.sceneType = 2
        question.isShowAnswer = true
        return question
    }

    fun prepareRedo(question: QTQuestion): QTQuestion {
        // Clearing leaves an empty array, so isSelfCheckComplete and isRight both return false
        // afterwards; with a null array the clear is skipped but the scene is still reset.
        question.qtQuestionEntity.resultDataSparse?.clear()
        question.sceneType = 1
        question.isShowAnswer = false
        return question
    }

    private fun dealChoiceQuestion(question: QTQuestion): SparseArray<QTResultEntity>? {
        val sparse = question.qtQuestionEntity.resultDataSparse ?: return null
        val questionSystemType = questionSystemType(question)
        // Type 1 keeps only the entry with the smallest key, since SparseArray keys are sorted
        // ascending; with keys 0, 1 and 2 only key 0 needs a reply for the question to count as
        // finished.
        if (questionSystemType == 1 && sparse.size() > 0) {
            val compact = SparseArray<QTResultEntity>()
            val firstKey = sparse.keyAt(0)
            compact.append(firstKey, sparse[firstKey])
            return compact
        }
        return sparse
    }

    private fun isResultSparseFinished(sparse: SparseArray<QTResultEntity>?): Boolean {
        if (sparse == null) return false
        val size = sparse.size()
        if (size == 0) return true
        var finishedCount = 0
        for (index in 0 until size) {
            val entity = sparse[sparse.keyAt(index)]
            // An entry counts only when it exists and its stuReply is non-empty; finishedCount
            // cannot exceed size, so the comparison below means every entry was answered.
            if (entity != null && !entity.stuReply.isNullOrEmpty()) {
                finishedCount++
            }
        }
        return finishedCount >= size
    }

    private fun isSubsectionFinished(sparse: SparseArray<QTResultEntity>): Boolean {
        val size = sparse.size()
        if (size == 0) return true
        var answeredFlags = 0
        for (index in 0 until size) {
            val entity = sparse[sparse.keyAt(index)]
            // Entries whose sectionIndex is -1 are not counted, so one such entry among four
            // leaves the question unfinished.
            if (entity != null && entity.sectionIndex != -1) {
                answeredFlags++
            }
        }
        return answeredFlags >= size
    }

    /**
     * Type 10 is in this list, so in scene 1 it goes straight to SUBMIT even though its completion
     * checks read section fields.
     */
    fun isNotNeedProofread(questionSystemType: Int): Boolean {
        return when (questionSystemType) {
            1,
            2,
            4,
            7,
            9,
            10,
            11,
            12,
            -> true

            else -> false
        }
    }
}

/*
 * Builds a topic-training QTQuestion from a DailyDrillQuestion. It first fills a QuestionBean,
 * with defaults for missing fields, and converts it through QuestionUtils.getQtQuestion. Both
 * overloads then try to restore the saved answer through TopicTrainingAnswerPayloadMapper. A
 * question with a non-blank self-check or system result moves to scene 4 with answers shown and
 * gets proofread results from the parsed self-check. The first overload reads the saved answer
 * from the item and needs a successful restore before picking any scene; the second takes the
 * answer as a separate response and decides the scene from the results alone. Each non-null
 * override wins over the matching saved value.
 */
package com.xh.daily.ui.model

import com.xh.daily.bean.QuestionBean
import com.xh.daily.network.response.AnswerSummaryResponse
import com.xh.daily.network.response.DailyDrillQuestion
import com.xh.daily.util.QuestionUtils
import com.xh.questiontype.bean.QTQuestion

object TopicTrainingQuestionMapper {
    /**
     * 将 DailyDrillQuestion 转换为 QTQuestion
     *
     * @param item     题目项
     * @param preDownloadedStrokes 预先下载的手写笔迹
     * @return qtQuestion
     */
    fun toQtQuestion(
        item: DailyDrillQuestion,
        preDownloadedStrokes: HandwritingStrokes? = null,
        answerContentOverride: String? = null,
        selfCheckResultOverride: String? = null,
        systemResultOverride: String? = null,
    ): QTQuestion =
        QuestionBean().apply {
            // Every missing number falls back to 1 here; the overload below fills the same fields
            // but sets no difficulty and takes the stem from body instead.
            questionId = item.questionId
            questionSystemType = item.questionSystemType ?: 1
            questionUserType = item.questionUserType ?: 1
            questionIndex = item.questionIndex ?: 1
            difficulty = item.difficulty ?: 1
            // Both 0 and null become 2, and any other value passes through, so 3 stays 3.
            stemContentType = if (item.stemContentType != 0) item.stemContentType ?: 2 else 2
            stemContent = item.stemContent
            proofreadType = item.checkType ?: 1
            answerFileList = item.answerFiles
            layoutType = item.layoutType ?: 1
        }.let { bean ->
            QuestionUtils.getQtQuestion(bean, ArrayList()).apply {
                clientType = 0
                val selfCheckResult = selfCheckResultOverride ?: item.answer?.selfCheckResult
                val systemResult = systemResultOverride ?: item.answer?.systemResult
                // Blank counts as absent: a null self-check result and a system result of only
                // spaces give no summary.
                val hasSubmittedSummary = !selfCheckResult.isNullOrBlank() || !systemResult.isNullOrBlank()
                val restoredFromAnswer =
                    TopicTrainingAnswerPayloadMapper.restoreToQuestion(
                        question = this,
                        payloadJson = answerContentOverride ?: item.answer?.answerContent,
                        preDownloadedStrokes = preDownloadedStrokes,
                        expectedQuestionId = item.questionId,
                    )
                // Restoring must succeed first; a restored question with no result keeps whatever
                // scene getQtQuestion gave it, and a question whose payload did not restore starts
                // over in scene 1 with answers hidden.
                if (restoredFromAnswer) {
                    if (hasSubmittedSummary) {
                        sceneType = 4
                        isShowAnswer = true
                        // A self-check string that does not parse yields null and skips applying
                        // proofread results, leaving scene 4 without them.
                        TopicTrainingAnswerPayloadMapper
                            .parseSelfCheckResult(selfCheckResult)
                            ?.let { selfCheckPayload ->
                                TopicTrainingAnswerPayloadMapper.applyProofreadResults(this, selfCheckPayload)
                            }
                    }
                } else {
                    sceneType = 1
                    isShowAnswer = false
                }
            }
        }

    fun toQtQuestion(
        item: DailyDrillQuestion,
        answer: AnswerSummaryResponse?,
        preDownloadedStrokes: HandwritingStrokes? = null,
        answerContentOverride: String? = null,
        selfCheckResultOverride: String? = null,
        systemResultOverride: String? = null,
    ): QTQuestion =
        QuestionBean().apply {
            questionId = item.questionId
            questionSystemType = item.questionSystemType ?: 1
            questionUserType = item.questionUserType ?: 1
            questionIndex = item.questionIndex ?: 1
            stemContentType = if (item.stemContentType != 0) item.stemContentType ?: 2 else 2
            stemContent = item.body
            proofreadType = item.checkType ?: 1
            answerFileList = item.answerFiles
            layoutType = item.layoutType ?: 1
        }.let { bean ->
            QuestionUtils.getQtQuestion(bean, ArrayList()).apply {
                clientType = 0
                // With no override and no answer this falls back to "". Scene 1 is then reached
                // when systemResult is blank too, as for a question never answered.
                val selfCheckResult = selfCheckResultOverride
                    ?: answer?.selfCheckResult
                    ?: ""
                val systemResult = systemResultOverride ?: answer?.systemResult
                val hasSubmittedAnswer = selfCheckResult.isNotBlank() || !systemResult.isNullOrBlank()
                // Only a non-null selfCheckResult on the response triggers restoring, even when
                // overrides are given, and the restore's outcome is ignored; with a null answer an
                // answerContentOverride is never read.
                if (answer?.selfCheckResult != null) {
                    TopicTrainingAnswerPayloadMapper.restoreToQuestion(
                        question = this,
                        payloadJson = answerContentOverride ?: answer.answerContent,
                        preDownloadedStrokes = preDownloadedStrokes,
                        expectedQuestionId = item.questionId,
                    )
                }
                // The scene depends only on the two results here, so scene 4 can be set even when
                // nothing was restored.
                if (hasSubmittedAnswer) {
                    sceneType = 4
                    isShowAnswer = true
                    TopicTrainingAnswerPayloadMapper
                        .parseSelfCheckResult(selfCheckResult)
                        ?.let { selfCheckPayload ->
                            TopicTrainingAnswerPayloadMapper.applyProofreadResults(this, selfCheckPayload)
                        }
                } else {
                    sceneType = 1
                    isShowAnswer = false
                }
            }
        }
}

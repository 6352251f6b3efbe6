/*
 * Finishes one son's handwriting download after a submission. It maps presenter.question with the
 * downloaded strokes and the son's resolved answer, adds the result to the qs list shared with the
 * parent, and copies the scene type onto the parent's QTQuestion. SubmitParentStrokesCallback
 * creates it with the same qs and list as the loop that maps the other sons, so the download that
 * completes the count shows the detail.
 */
package com.xh.daily.ui.presenter

import com.xh.daily.network.response.AnswerSummaryResponse
import com.xh.daily.network.response.DailyDrillQuestion
import com.xh.daily.network.response.TopicDetailItemResponse
import com.xh.daily.ui.model.HandwritingStrokes
import com.xh.daily.ui.model.TopicTrainingQuestionMapper
import com.xh.questiontype.bean.QTQuestion

// 提交答案后，小题笔迹下载完成的回调
internal class SubmitSonStrokesCallback(
    private val presenter: MainPresenter,
    private val resolvedAnswer: AnswerSummaryResponse?,
    private val qTQuestion: QTQuestion,
    private val qs: MutableList<QTQuestion>,
    private val list: MutableList<DailyDrillQuestion>
) : (HandwritingStrokes?) -> Unit {

    override fun invoke(strokes: HandwritingStrokes?) {

        // Maps presenter.question, which must still be non-null when the download finishes or this
        // throws.
        val qt = TopicTrainingQuestionMapper.toQtQuestion(
            presenter.question!!,
            strokes,
            resolvedAnswer?.answerContent,
            resolvedAnswer?.selfCheckResult,
            resolvedAnswer?.systemResult
        )
        // The parent's scene type ends up as whichever callback runs last.
        qTQuestion.sceneType = qt.sceneType
        qs.add(qt)
        // Parent plus every son, e.g. 3 entries for 2 sons, triggers the refresh.
        if (qs.size == (presenter.question?.sonQuestions?.size ?: 0) + 1) {

            // presenter.current must be non-null here, or the !! throws.
            val response = TopicDetailItemResponse(
                catalogName = presenter.current!!.catalogName
            )
            response.questions = list

            val qsLocal = mutableListOf<QTQuestion>()
            // Reorder to list order; qs follows download completion order.
            for (mQuestion in list) {
                // find takes the first entry whose id matches, so each list item adds at most one
                // entry.
                val find = qs.find {
                    it.qtQuestionEntity.questionContent.questionId == mQuestion.questionId
                }
                if (find == null) {
                    continue
                } else {
                    qsLocal.add(find)
                }
            }
            // With no view attached, the null-safe calls do nothing and the detail is not shown.
            presenter.mView?.showTopicDetail(response, qsLocal, presenter.getCurrentText())
            presenter.mView?.hideProgress()
        }
    }
}

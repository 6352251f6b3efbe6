/*
 * Maps one question and its strokes after a submission, adds the result to the qs list shared with
 * the parent and its other sons, and copies the new scene type onto the parent's QTQuestion. The
 * question and its answer come in through the constructor, so each instance maps its own question.
 * When qs holds the parent plus every son, the callback builds the response from list and
 * presenter.current and shows the entries in list order.
 */
package com.xh.daily.ui.presenter

import com.xh.daily.network.response.AnswerSummaryResponse
import com.xh.daily.network.response.DailyDrillQuestion
import com.xh.daily.network.response.TopicDetailItemResponse
import com.xh.daily.ui.model.HandwritingStrokes
import com.xh.daily.ui.model.TopicTrainingQuestionMapper
import com.xh.questiontype.bean.QTQuestion

// 提交答案后转换题目，并同步场景类型
internal class SubmitQuestionStrokesCallback(
    private val question: DailyDrillQuestion,
    private val resolvedAnswer: AnswerSummaryResponse?,
    private val qTQuestion: QTQuestion,
    private val qs: MutableList<QTQuestion>,
    private val presenter: MainPresenter,
    private val list: MutableList<DailyDrillQuestion>
) : (HandwritingStrokes?) -> Unit {
    override fun invoke(strokes: HandwritingStrokes?) {
        // Null strokes and a null answer reach the mapper as nulls.
        val qt = TopicTrainingQuestionMapper.toQtQuestion(
            question,
            strokes,
            resolvedAnswer?.answerContent,
            resolvedAnswer?.selfCheckResult,
            resolvedAnswer?.systemResult
        )
        // Each son overwrites the parent's scene type, so the last callback to finish decides the
        // value kept.
        qTQuestion.sceneType = qt.sceneType
        qs.add(qt)
        // 如果小题都加载完毕，则刷新UI
        if (qs.size == (presenter.question?.sonQuestions?.size ?: 0) + 1) {
            // Fires once qs reaches sons plus the parent, e.g. 4 entries for 3 sons.
            val response = TopicDetailItemResponse(
                catalogName = presenter.current!!.catalogName
            )
            response.questions = list
            val qsLocal = mutableListOf<QTQuestion>()
            // Restore list order, since qs is in completion order; missing ids are left out.
            for (mQuestion in list) {
                val find = qs.find {
                    it.qtQuestionEntity.questionContent.questionId == mQuestion.questionId
                }
                if (find == null) {
                    continue
                } else {
                    qsLocal.add(find)
                }
            }
            // With mView null, nothing is shown or hidden.
            presenter.mView?.showTopicDetail(response, qsLocal, presenter.getCurrentText())
            presenter.mView?.hideProgress()
        }
    }

}

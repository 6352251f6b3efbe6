/*
 * Turns one question and its downloaded handwriting into a QTQuestion and adds it to the qs list
 * shared by all callbacks of the same parent. Each instance carries the question it maps, that
 * question's resolved answer, the shared qs, the presenter and list, which holds the questions in
 * parent-then-sons order. When qs is full, the callback builds the detail response from list and
 * the presenter's current catalog, hands it to the view with the entries in list order, and closes
 * the progress.
 */
package com.xh.daily.ui.presenter

import com.xh.daily.network.response.AnswerSummaryResponse
import com.xh.daily.network.response.DailyDrillQuestion
import com.xh.daily.network.response.TopicDetailItemResponse
import com.xh.daily.ui.model.HandwritingStrokes
import com.xh.daily.ui.model.TopicTrainingQuestionMapper
import com.xh.questiontype.bean.QTQuestion

/* 初始化大题及小题数据 */
internal class InitQuestionStrokesCallback(
    private val question: DailyDrillQuestion,
    private val resolvedAnswer: AnswerSummaryResponse?,
    private val qs: MutableList<QTQuestion>,
    private val presenter: MainPresenter,
    private val list: MutableList<DailyDrillQuestion>
) : (HandwritingStrokes?) -> Unit {

    /**
     * All callbacks for one parent share qs, so whichever adds the last entry refreshes the view.
     */
    override fun invoke(strokes: HandwritingStrokes?) {
        // Null strokes and a null resolvedAnswer are passed through to the mapper as nulls.
        val qTQuestion = TopicTrainingQuestionMapper.toQtQuestion(
            question,
            strokes,
            resolvedAnswer?.answerContent,
            resolvedAnswer?.selfCheckResult,
            resolvedAnswer?.systemResult
        )
        // 将答案封装进去
        qs.add(qTQuestion)
        // 如果小题都加载完毕，则刷新UI
        if (qs.size == (presenter.question?.sonQuestions?.size ?: 0) + 1) {
            // qs holds the parent plus one entry per son; with 3 sons the refresh runs when the
            // 4th entry is added.
            val response = TopicDetailItemResponse(
                catalogName = presenter.current!!.catalogName
            )
            // The response carries the raw questions, while qsLocal below carries their mapped
            // entries.
            response.questions = list
            val qsLocal = mutableListOf<QTQuestion>()
            // Callbacks can finish in any order, so entries are reordered to follow list; ids with
            // no match are dropped.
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
            // With no view attached, the null-safe calls do nothing and the detail is not shown.
            presenter.mView?.showTopicDetail(response, qsLocal, presenter.getCurrentText())
            presenter.mView?.hideProgress()
        }
    }
}

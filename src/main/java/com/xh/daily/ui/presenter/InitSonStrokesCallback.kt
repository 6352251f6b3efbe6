/*
 * Maps a son question together with its downloaded strokes and adds the result to the qs list it
 * shares with the parent entry and the other sons. The constructor takes the son, its own resolved
 * answer, the shared qs, the presenter and list, which gives the display order of parent then
 * sons. Every instance runs the same completion check, and the one that fills qs builds the
 * response from list and presenter.current, orders the entries after list and shows them before
 * closing the progress.
 */
package com.xh.daily.ui.presenter

import com.xh.daily.network.response.AnswerSummaryResponse
import com.xh.daily.network.response.DailyDrillQuestion
import com.xh.daily.network.response.TopicDetailItemResponse
import com.xh.daily.ui.model.HandwritingStrokes
import com.xh.daily.ui.model.TopicTrainingQuestionMapper
import com.xh.questiontype.bean.QTQuestion

// 小题转换完成后加入列表，全部就绪则刷新UI
internal class InitSonStrokesCallback(
    private val question: DailyDrillQuestion,
    private val resolvedAnswer: AnswerSummaryResponse?,
    private val qs: MutableList<QTQuestion>,
    private val presenter: MainPresenter,
    private val list: MutableList<DailyDrillQuestion>
) : (HandwritingStrokes?) -> Unit {

    /**
     * Shares qs with the parent's other callbacks; only the callback that completes the set shows
     * the detail.
     */
    override fun invoke(strokes: HandwritingStrokes?) {
        // Strokes and answer fields may be null and are handed to the mapper unchanged.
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
            // Expected count is sons plus the parent, e.g. 2 sons means 3 entries; current must be
            // non-null here or this throws.
            val response = TopicDetailItemResponse(
                catalogName = presenter.current!!.catalogName
            )
            // questions keeps the unmapped list, and the view gets the mapped entries separately.
            response.questions = list
            val qsLocal = mutableListOf<QTQuestion>()
            // Rebuild in list order because qs holds entries in arrival order; unmatched ids are
            // skipped.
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
            // A null mView skips both the detail and the progress, so nothing changes on screen.
            presenter.mView?.showTopicDetail(response, qsLocal, presenter.getCurrentText())
            presenter.mView?.hideProgress()
        }
    }
}

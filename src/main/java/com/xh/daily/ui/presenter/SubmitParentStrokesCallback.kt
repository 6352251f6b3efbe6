/*
 * Rebuilds the detail view after a submission, starting with the parent question mapped with its
 * strokes. The parent's QTQuestion starts a fresh qs list, and list records the parent and then
 * its sons. Sons without handwriting are mapped on the spot; the rest go to
 * downloadHandwritingResources with a SubmitSonStrokesCallback that shares qs, list and the
 * parent's QTQuestion. Whichever step brings qs to sons plus one builds the response from list and
 * presenter.current and shows it in list order.
 */
package com.xh.daily.ui.presenter

import com.xh.daily.network.response.AnswerSummaryResponse
import com.xh.daily.network.response.DailyDrillQuestion
import com.xh.daily.network.response.TopicDetailItemResponse
import com.xh.daily.ui.model.HandwritingStrokes
import com.xh.daily.ui.model.TopicTrainingQuestionMapper
import com.xh.questiontype.bean.QTQuestion

// 提交答案后大题的回调，并依次处理其小题
internal class SubmitParentStrokesCallback(
    private val presenter: MainPresenter,
    private val resolvedAnswer: AnswerSummaryResponse?
) : (HandwritingStrokes?) -> Unit {
    override fun invoke(strokes: HandwritingStrokes?) {
        // presenter.question must be set when this runs or the !! throws; the parent uses the
        // answer passed in, not one resolved here.
        val qTQuestion = TopicTrainingQuestionMapper.toQtQuestion(
            presenter.question!!,
            strokes,
            resolvedAnswer?.answerContent,
            resolvedAnswer?.selfCheckResult,
            resolvedAnswer?.systemResult
        )

        // qs starts with the parent, which is why every completion check counts sons plus one.
        val qs = mutableListOf<QTQuestion>()
        qs.add(qTQuestion)

        // Parent first, then sons; this order drives the final display order.
        val list = mutableListOf<DailyDrillQuestion>()
        list.add(presenter.question!!)
        // isNullOrEmpty on the safe call sends both a null and an empty son list to the branch
        // without sons.
        if (!presenter.question?.sonQuestions.isNullOrEmpty()) {
            // list now holds the parent and then its sons, e.g. [P, S1, S2].
            list.addAll(presenter.question?.sonQuestions ?: mutableListOf())
            val sonQuestions = presenter.question?.sonQuestions
            if (sonQuestions != null) {
                for (mQuestion in sonQuestions) {
                    // Each son's own answer shadows the parent's resolvedAnswer for the rest of
                    // the loop body.
                    val resolvedAnswer = presenter.resolveAnswer(mQuestion)
                    // The lookup takes the parent's questionId together with this son's answer and
                    // note content.
                    val strokesResources = presenter.findHandwritingResources(
                        resolvedAnswer?.answerContent,
                        presenter.question?.questionId ?: "",
                        resolvedAnswer?.noteContent
                    )
                    // With no handwriting there is no download callback, so the son is mapped now
                    // with null strokes and the completion check runs here; if every son takes
                    // this path, the last iteration shows the view.
                    if (strokesResources.isEmpty()) {
                        val mQtQuestion = TopicTrainingQuestionMapper.toQtQuestion(
                            mQuestion,
                            null,
                            resolvedAnswer?.answerContent,
                            resolvedAnswer?.selfCheckResult,
                            resolvedAnswer?.systemResult
                        )
                        // The parent's sceneType is overwritten by each son mapped here, so the
                        // last son to be mapped, here or in a download callback, decides it.
                        qTQuestion.sceneType = mQtQuestion.sceneType
                        qs.add(mQtQuestion)
                        // 如果小题都加载完毕，则刷新UI
                        if (qs.size == (presenter.question?.sonQuestions?.size ?: 0) + 1) {
                            // Only the step that brings qs to exactly sons plus one passes the
                            // check above, whether it runs in this loop or later in a download
                            // callback.
                            val response = TopicDetailItemResponse(
                                catalogName = presenter.current!!.catalogName
                            )
                            response.questions = list
                            val qsLocal = mutableListOf<QTQuestion>()
                            // This inner mQuestion shadows the loop's son; matching by id puts the
                            // entries in list order.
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
                            presenter.mView?.showTopicDetail(response, qsLocal, presenter.getCurrentText())
                            presenter.mView?.hideProgress()
                        }
                        // Skip the download, since this son is already in qs.
                        continue
                    }
                    // Asynchronous; the callback adds the son to qs and runs the same completion
                    // check.
                    presenter.downloadHandwritingResources(
                        strokesResources,
                        SubmitSonStrokesCallback(
                            presenter,
                            resolvedAnswer,
                            qTQuestion,
                            qs,
                            list
                        )
                    )
                }
            }
        } else {
            // No sons: qs holds only the parent, so it is shown directly without reordering.
            val response = TopicDetailItemResponse(
                catalogName = presenter.current!!.catalogName
            )
            response.questions = list
            presenter.mView?.showTopicDetail(response, qs, presenter.getCurrentText())
            presenter.mView?.hideProgress()
        }
    }
}

/*
 * Loads a history screen in a fixed chain: launch date, then one month's statistics, then that
 * month's daily point details, then the detail for today's date. Each link starts the next one
 * whether it succeeded or failed. Showing a question works out the handwriting files named in the
 * answer payload, downloads them one at a time and parses their strokes. It then maps the question
 * to QTQuestion objects for the view. A question with child questions is handed to the view once
 * every child is mapped, ordered as in sonQuestions.
 */
package com.xh.daily.ui.presenter

import com.xh.daily.baseview.BasePresenter
import com.xh.daily.bean.QuestionHandwritingResources
import com.xh.daily.network.AbstractOnApiListener
import com.xh.daily.network.ResourceDownloadManager
import com.xh.daily.network.response.AnswerSummaryResponse
import com.xh.daily.network.response.DailyDrillDetailDTO
import com.xh.daily.network.response.DailyDrillPointsDTO
import com.xh.daily.network.response.DailyDrillQuestion
import com.xh.daily.network.response.DailyDrillStatsDTO
import com.xh.daily.network.response.RequestFailBean
import com.xh.daily.ui.IHistoryView
import com.xh.daily.ui.model.HandwritingStrokes
import com.xh.daily.ui.model.HistoryModel
import com.xh.daily.ui.model.TopicTrainingAnswerPayloadMapper
import com.xh.daily.ui.model.TopicTrainingQuestionMapper
import com.xh.daily.util.FileUtils
import com.xh.daily.util.TimeUtils
import com.xh.daily.utils.toast
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTResultEntity
import com.xh.xhcore.common.util.JsonUtil
import java.io.File

class HistoryPresenter : BasePresenter<IHistoryView>() {
    private val model = HistoryModel()
    /**
     * Lower bound passed to getLastMonth when going back a month; replaced by the parsed launch
     * date when getLaunchDate succeeds.
     */
    var date: String = "2026-07-10"
    /**
     * Year-month of the time the presenter was created, or "" when TimeUtils returns null.
     */
    private val month = TimeUtils.getYMTime(System.currentTimeMillis()) ?: ""

    /**
     * Month on screen; only a successful statistics call changes it.
     */
    var currentMonth: String = month

    /**
     * Sent as the subject of every model request.
     */
    var subjectId = 2

    /**
     * Shape the launch-date JSON is parsed into; only launchDate is read.
     */
    data class Data(var launchDate: String? = null)

    /**
     * true moves forward; false or null moves back, bounded by date. A null or empty result shows
     * a toast and sends no request. currentMonth is not touched here; getHistoryState sets it on
     * success.
     */
    fun next(isNext: Boolean? = false) {
        val nextMonth = if (isNext == true) TimeUtils.getNextMonth(currentMonth) else {
            TimeUtils.getLastMonth(currentMonth, date)
        }
        if (nextMonth.isNullOrEmpty()) {
            "已经没有了".toast()
            return
        }
        getHistoryState(nextMonth)
    }

    /**
     * 获取系统上线日期
     */
    fun getLaunchDate() {
        mView?.showProgress("获取系统上线日期")
        // Both branches go on to getHistoryState with no argument, so the first load uses
        // currentMonth.
        model.getLaunchDate(object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                mView?.hideProgress()
                data?.let {
                    // If parsing fails or launchDate is missing, the earlier date is kept.
                    date = JsonUtil.parseObject<Data>(it, Data::class.java)?.launchDate ?: date
                }
                getHistoryState()
            }

            override fun onError(bean: RequestFailBean?) {
                "获取系统上线日期失败".toast()
                mView?.hideProgress()
                getHistoryState()
            }
        })
    }

    /**
     * 获取月度学情分析统计
     */
    fun getHistoryState(month: String?  = null) {
        mView?.showProgress("获取学情分析统计")
        // The requested month is kept in the closure and only committed to currentMonth in
        // onSuccess.
        model.getHistoryState(subject = subjectId, date = month ?: currentMonth, listener = object :
            AbstractOnApiListener<DailyDrillStatsDTO>() {
            override fun onSuccess(data: DailyDrillStatsDTO?) {
                currentMonth = month ?: currentMonth
                data?.let {
                    // A null body skips showState, but progress is still hidden and the chain
                    // continues.
                    mView?.showState(currentMonth, it)
                }
                mView?.hideProgress()
                getHistoryList(currentMonth)
            }

            override fun onError(bean: RequestFailBean?) {
                "获取学情分析统计失败".toast()
                mView?.hideProgress()
                // On error currentMonth keeps its old value, while the list is still requested for
                // the month that was asked for.
                getHistoryList(month = month ?: currentMonth)
            }
        })
    }

    /**
     * 获取学生月度积分及打卡明细
     */
    private fun getHistoryList(month: String) {
        mView?.showProgress("获取学生月度积分及打卡明细")
        // showMonthState is called only when the body and its details are non-null; it receives a
        // mutable copy.
        model.getHistoryList(subject = subjectId, date = month, listener = object : AbstractOnApiListener<DailyDrillPointsDTO>() {
            override fun onSuccess(data: DailyDrillPointsDTO?) {
                data?.details?.let {
                    mView?.showMonthState(it.toMutableList())
                }
                mView?.hideProgress()
                // Both outcomes load the detail for today's year-month-day, not a day of the month
                // shown.
                getDetail(TimeUtils.getYMDTime(System.currentTimeMillis()) ?: "")
            }

            override fun onError(bean: RequestFailBean?) {
                "获取学生月度积分及打卡明细失败".toast()
                mView?.hideProgress()
                getDetail(TimeUtils.getYMDTime(System.currentTimeMillis()) ?: "")
            }
        })
    }

    /**
     * 获取指定日期的答题与题目详情
     */
    fun getDetail(date: String) {
        mView?.showProgress("获取指定日期的答题与题目详情")
        // Three outcomes: nothing to show; a question list passed without a QTQuestion; or one
        // question mapped to a QTQuestion, after any handwriting downloads finish.
        model.getDetail(subject = subjectId, date = date, listener = object : AbstractOnApiListener<DailyDrillDetailDTO>() {
            override fun onSuccess(data: DailyDrillDetailDTO?) {
                // No body, or neither a question list nor a question: the date shows as empty.
                if (null == data?.question && (data?.questionList?.size ?: 0) == 0) {
                    mView?.hideProgress()
                    mView?.showDetail(null, null, date)
                    return
                }
                data?.let { detail ->
                    if ((detail.questionList?.size ?: 0) > 0) {
                        mView?.hideProgress()
                        mView?.showDetail(detail, null, date)
                        return@let
                    }
                    val resources = findHandwritingResources(
                        payloadJson = detail.answer?.answerContent,
                        questionId = detail.question?.questionId.orEmpty(),
                        noteContent = detail.answer?.noteContent
                    )
                    // detail.question is non-null here: the check above returned otherwise.
                    if (resources.isEmpty()) {
                        // Nothing to download, so the question is mapped at once with no strokes.
                        val qtQuestion = TopicTrainingQuestionMapper.toQtQuestion(
                            item = detail.question!!,
                            answer = detail.answer,
                            preDownloadedStrokes = null,
                            answerContentOverride = detail.answer?.answerContent,
                            selfCheckResultOverride = detail.answer?.selfCheckResult,
                            systemResultOverride = detail.answer?.systemResult
                        )
                        mView?.showDetail(detail, qtQuestion, date)
                        mView?.hideProgress()
                        return@let
                    }
                    // Runs after every file has been tried; handwriting is null when nothing could
                    // be parsed.
                    downloadHandwritingResources(resources) { handwriting ->
                        val qtQuestion = TopicTrainingQuestionMapper.toQtQuestion(
                            item = detail.question!!,
                            answer = detail.answer,
                            preDownloadedStrokes = handwriting,
                            answerContentOverride = detail.answer?.answerContent,
                            selfCheckResultOverride = detail.answer?.selfCheckResult,
                            systemResultOverride = detail.answer?.systemResult
                        )
                        mView?.showDetail(detail, qtQuestion, date)
                        mView?.hideProgress()
                    }
                }
            }

            override fun onError(bean: RequestFailBean?) {
                "获取指定日期的答题与题目详情失败".toast()
                mView?.hideProgress()
                // A failed request is shown the same way as a date with no question.
                mView?.showDetail(null, null, date)
            }
        })
    }

    /**
     * Builds two matching lists for initQuestion: the parent at index 0, then the children in
     * sonQuestions order, with the QTQuestion list in the same order.
     */
    fun showQuestion(
        dailyDrillQuestion: DailyDrillQuestion, date: String
    ) {
        mView?.showProgress("获取题目详情")
        // The parent's resources choose the branch. Children are only mapped when the parent has
        // nothing to download; the download branch below passes only the parent.
        val resources = findHandwritingResources(
            payloadJson = dailyDrillQuestion.answer?.answerContent,
            questionId = dailyDrillQuestion.questionId.orEmpty(),
            noteContent = dailyDrillQuestion.answer?.noteContent
        )
        if (resources.isEmpty()) {
            val question = TopicTrainingQuestionMapper.toQtQuestion(
                item = dailyDrillQuestion,
                answer = dailyDrillQuestion.answer,
                preDownloadedStrokes = null,
                answerContentOverride = dailyDrillQuestion.answer?.answerContent,
                selfCheckResultOverride = dailyDrillQuestion.answer?.selfCheckResult,
                systemResultOverride = dailyDrillQuestion.answer?.systemResult
            )
            if (dailyDrillQuestion.sonQuestions.isNullOrEmpty()) {
                mView?.initQuestion(mutableListOf(dailyDrillQuestion), mutableListOf(question), date)
                mView?.hideProgress()
                return
            }
            val sonQtQuestions = mutableListOf<QTQuestion>()
            dailyDrillQuestion.sonQuestions?.forEach { child ->
                val childAnswer = resolveAnswer(dailyDrillQuestion.answer, child.questionId).also {
                    child.answer = it
                }
                val childHandwriting = findHandwritingResources(
                    payloadJson = childAnswer?.answerContent,
                    questionId = child.questionId.orEmpty(),
                    noteContent = childAnswer?.noteContent
                )
                if (childHandwriting.isEmpty()) {
                    sonQtQuestions.add(
                        TopicTrainingQuestionMapper.toQtQuestion(
                            item = child,
                            preDownloadedStrokes = null,
                            answerContentOverride = childAnswer?.answerContent,
                            selfCheckResultOverride = childAnswer?.selfCheckResult,
                            systemResultOverride = childAnswer?.systemResult
                        )
                    )
                    // Children finish in any order because downloads call back later. The count
                    // check fires initQuestion once, after the last child, with the list put back
                    // in sonQuestions order.
                    if (sonQtQuestions.size == dailyDrillQuestion.sonQuestions?.size) {
                        // Worked example: sonQuestions [A,B,C] arriving as [C,A,B] get keys 2,0,1,
                        // so the list sorts to [A,B,C], and inserting the parent gives [P,A,B,C].
                        // An id with no match gets -1 and sorts first.
                        sonQtQuestions.sortBy { q -> dailyDrillQuestion.sonQuestions!!.indexOfFirst { it.questionId == q.qtQuestionEntity.questionContent.questionId } }
                        sonQtQuestions.add(0, question)
                        mView?.initQuestion(
                            mutableListOf(dailyDrillQuestion).apply {
                                addAll(dailyDrillQuestion.sonQuestions!!)
                            },
                            sonQtQuestions,
                            date
                        )
                        mView?.hideProgress()
                    }
                } else {
                    // Each child starts its own download chain, so chains for different children
                    // can overlap and finish in any order.
                    downloadHandwritingResources(childHandwriting) { handwriting ->
                        sonQtQuestions.add(
                            TopicTrainingQuestionMapper.toQtQuestion(
                                item = child,
                                preDownloadedStrokes = handwriting,
                                answerContentOverride = childAnswer?.answerContent,
                                selfCheckResultOverride = childAnswer?.selfCheckResult,
                                systemResultOverride = childAnswer?.systemResult
                            )
                        )
                        if (sonQtQuestions.size == dailyDrillQuestion.sonQuestions?.size) {
                            sonQtQuestions.sortBy { q -> dailyDrillQuestion.sonQuestions!!.indexOfFirst { it.questionId == q.qtQuestionEntity.questionContent.questionId } }
                            sonQtQuestions.add(0, question)
                            mView?.initQuestion(
                                mutableListOf(dailyDrillQuestion).apply {
                                    addAll(dailyDrillQuestion.sonQuestions!!)
                                },
                                sonQtQuestions,
                                date
                            )
                            mView?.hideProgress()
                        }
                    }
                }
            }
            // Stops here so the parent-only download branch below does not also run.
            return
        }
        downloadHandwritingResources(resources) { handwriting ->
            val question = TopicTrainingQuestionMapper.toQtQuestion(
                item = dailyDrillQuestion,
                answer = dailyDrillQuestion.answer,
                preDownloadedStrokes = handwriting,
                answerContentOverride = dailyDrillQuestion.answer?.answerContent,
                selfCheckResultOverride = dailyDrillQuestion.answer?.selfCheckResult,
                systemResultOverride = dailyDrillQuestion.answer?.systemResult
            )
            mView?.initQuestion(mutableListOf(dailyDrillQuestion), mutableListOf(question), date)
            mView?.hideProgress()
        }
    }

    /**
     * Returns a copy of the answer with the child's own payload when the mapper finds one;
     * otherwise the parent answer unchanged, or null for a null input.
     */
    private fun resolveAnswer(item: AnswerSummaryResponse?, questionId: String?): AnswerSummaryResponse? {
        val childPayload = TopicTrainingAnswerPayloadMapper.resolvePayloadForChild(item?.answerContent, questionId)
        return childPayload?.let { item?.copy(answerContent = it) } ?: item
    }

    private fun downloadHandwritingResources(
        resources: QuestionHandwritingResources,
        onComplete: (HandwritingStrokes?) -> Unit
    ) {
        // Answer file first, then stem file. Nulls are dropped and an equal pair becomes one
        // download, because downloadAt looks both up by url in the same path map.
        val urls = listOfNotNull(resources.answerUrl, resources.stemUrl).distinct()
        // Starts at the first url with an empty url-to-local-path map.
        downloadAt(urls, resources, hashMapOf(), onComplete, 0)
    }

    /**
     * Downloads the urls one after another; failed downloads are skipped.
     */
    private fun downloadAt(
        urls: List<String>,
        resources: QuestionHandwritingResources,
        paths: HashMap<String, String>,
        onComplete: (HandwritingStrokes?) -> Unit,
        index: Int
    ) {
        // End of the chain, reached after every url has been tried. The stem comes from the stem
        // file first, then the inline stem stroke, then the stem stroke inside the answer file.
        if (index >= urls.size) {
            val answer = resources.answerUrl?.let(paths::get)?.let { path ->
                TopicTrainingAnswerPayloadMapper.parseHandwritingFromHwFile(path)
            }
            val stem = resources.stemUrl?.let(paths::get)?.let { path ->
                TopicTrainingAnswerPayloadMapper.parseStemStrokeFromHwFile(path)
            } ?: resources.inlineStemStroke ?: answer?.stemStroke
            val handwriting = HandwritingStrokes(
                stemStroke = stem,
                answerStrokes = answer?.answerStrokes.orEmpty()
            )
            // Gives null rather than an empty HandwritingStrokes when there is neither a stem nor
            // any answer stroke.
            onComplete(
                handwriting.takeIf { it.stemStroke != null || it.answerStrokes.isNotEmpty() }
            )
            return
        }
        val url = urls[index]
        // A new manager is made for each file. The next download starts only from inside this
        // callback, so files download one at a time. The save path is derived from the url.
        ResourceDownloadManager().downloadFile(url, FileUtils.getAnswerFileSavePath(url), object : ResourceDownloadManager.ResourceDownloadListener {
            override fun onSuccess(localFilePath: String) {
                // Keyed by url so the end step can find the file; a failed url has no entry, and
                // its resource parses to null.
                paths[url] = localFilePath
                downloadAt(urls, resources, paths, onComplete, index + 1)
            }

            override fun onError(throwable: Throwable?) {
                downloadAt(urls, resources, paths, onComplete, index + 1)
            }

            // Download progress is ignored; the presenter's own progress stays on screen until the
            // caller hides it.
            override fun showProgress(vararg message: String?) {}

            override fun hideProgress() {}
        })
    }

    private fun findHandwritingResources(
        payloadJson: String?,
        questionId: String,
        noteContent: String?
    ): QuestionHandwritingResources {
        val payload = TopicTrainingAnswerPayloadMapper.resolvePayloadForQuestion(payloadJson, questionId)
        // Answer url: the first student reply in the payload answers that starts with "http".
        val answerUrl = payload?.answers.orEmpty().mapNotNull(QTResultEntity::getStuReply).firstOrNull {
            it.startsWith("http")
        }
        // The payload's stem reply is preferred, then noteContent; blank values are skipped.
        val stemReply = listOfNotNull(payload?.stemData?.stuReply, noteContent).firstOrNull { it.isNotBlank() }
        // An http reply is downloaded as the stem file; any other reply is treated as inline stem
        // data.
        val stemUrl = stemReply?.takeIf { it.startsWith("http") }
        val inlineStem = stemReply?.takeIf { !it.startsWith("http") }?.let { resolveInlineStemStroke(it) }
        return QuestionHandwritingResources(answerUrl, stemUrl, inlineStem)
    }

    private fun resolveInlineStemStroke(content: String): String {
        // A value that names an existing local file is parsed as a stroke file, and the raw value
        // is kept when parsing returns null; any other value is returned unchanged.
        return if (File(content).isFile) {
            TopicTrainingAnswerPayloadMapper.parseStemStrokeFromHwFile(content) ?: content
        } else {
            content
        }
    }
}

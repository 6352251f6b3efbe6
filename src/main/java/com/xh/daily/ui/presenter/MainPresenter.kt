/*
 * Runs a daily practice screen: it loads the day's question groups, moves a two-level cursor
 * (group `index`, then `questionIndex` inside that group) over them, turns each question and its
 * child questions into `QTQuestion` view data, and hands the result to the `IMainView`. To render
 * a question, it resolves each answer (cutting a child's part out of the parent's saved answer),
 * finds handwriting resources in it, downloads any http files one after another, and shows the
 * page only once the parent and every child are mapped, put back in the original question order.
 * `getPoints` chains into `getToday`, so the points request goes first and the question list loads
 * whether it succeeds or fails. `list`, `index`, `questionIndex`, `current` and `question` are
 * shared state. `initQuestion` sets `current` and `question` from the cursor, and `resolveAnswer`
 * and `submitAnswer` rely on them, so a question must have been rendered before those are used.
 */
package com.xh.daily.ui.presenter

import android.content.Context
import android.graphics.Bitmap

import com.xh.daily.baseview.BasePresenter
import com.xh.daily.bean.QuestionHandwritingResources
import com.xh.daily.network.AbstractOnApiListener
import com.xh.daily.network.ResourceDownloadManager
import com.xh.daily.network.response.AnswerSummaryResponse
import com.xh.daily.network.response.DailyDrillPointsSummaryDTO
import com.xh.daily.network.response.DailyDrillQuestion
import com.xh.daily.network.response.DailyDrillTaskResponseDTO
import com.xh.daily.network.response.FeedbackConfigItem
import com.xh.daily.network.response.RequestFailBean
import com.xh.daily.network.response.TopicDetailItemResponse
import com.xh.daily.ui.IMainView
import com.xh.daily.ui.model.HandwritingStrokes
import com.xh.daily.ui.model.MainModel
import com.xh.daily.ui.model.TopicTrainingAnswerPayloadMapper
import com.xh.daily.ui.model.TopicTrainingQuestionMapper
import com.xh.daily.ui.model.TopicTrainingSubmitAnswerRequest
import com.xh.daily.util.FileUtils
import com.xh.daily.util.TimeUtils
import com.xh.daily.utils.FileManager
import com.xh.daily.utils.showToastShort
import com.xh.daily.utils.toast
import com.xh.daily.utils.UserManager
import com.xh.questiontype.bean.QTQuestion
import com.xh.xhcore.common.util.MMKVUtil
import com.zhitongyunle.xh_handwriting.utils.Utils

import java.io.File

class MainPresenter : BasePresenter<IMainView>() {

    /**
     * Sends the `getToday`, `getPoints`, `getFeedbacks`, `submitAnswer` and `postFeedback`
     * requests; every result comes back through an `AbstractOnApiListener` callback.
     */
    private val model = MainModel()

    /**
     * Passed to `getToday`. It is also the date part of the MMKV redo key and the date sent on
     * submit; in those two places, when it is null, today's date from `TimeUtils.getYMDTime` is
     * used instead.
     */
    var date: String? = null
    /**
     * When non-empty, `getToday` cuts the list down to the groups that contain this question id,
     * and each such group keeps only that question.
     */
    var questionId: String? = null // 题目参数
    /**
     * Sent as the subject with the today, points, submit and feedback requests.
     */
    var subjectId: Int = 2

    /**
     * `initQuestion` sets it to the question under the cursor. `submitAnswer` replaces it with the
     * server's returned copy. `postFeedback` sends its id.
     */
    var question: DailyDrillQuestion? = null // 当前展示的题目
    /**
     * The group at `index`, set by `initQuestion`. `resolveAnswer` looks up parent answers in its
     * questions, and every rendered page takes its `catalogName`.
     */
    var current: TopicDetailItemResponse? = null // 当前展示的题目详情

    /**
     * The day's groups. `getToday` replaces it whole, and `submitAnswer` swaps single questions
     * inside it.
     */
    private var list: List<TopicDetailItemResponse>? = null

    /**
     * Last points summary, set by `getPoints` and by the refresh after a submit; an error leaves
     * it unchanged.
     */
    var dto: DailyDrillPointsSummaryDTO? = null
    /**
     * When this already holds items, `getFeedback` opens the dialog from it without any request.
     */
    private var feedBacks: List<FeedbackConfigItem>? = null

    /**
     * Cursor into `list`. `next` advances it, `doUnfinish` resets it to 0/0, and `initQuestion`
     * reads it.
     */
    private var index = 0
    private var questionIndex = 0

    /**
     * 获取今日专题详情
     */
    fun getToday() {
        mView?.showProgress("获取今日一题详情")
        // The callback fills `list` and then renders. Because the data is handled in the callback,
        // `list` is null or holds the previous result until the response arrives.
        model.getToday(date, subjectId, object : AbstractOnApiListener<List<TopicDetailItemResponse>>() {
            override fun onSuccess(datas: List<TopicDetailItemResponse>?) {
                // Single-question mode changes the response groups in place. Each group that
                // contains the question is emptied down to just that question, with its answer and
                // its children's answers set to null so it opens blank; groups without it are
                // dropped. Example: groups A[q1,q2], B[q3] with `questionId` q2 give `list` =
                // [A[q2]].
                if (questionId.isNullOrEmpty()) {
                    list = datas
                } else {
                    list = ArrayList()
                    datas?.forEach { listItem ->
                        var question = listItem.questions?.firstOrNull { it.questionId == questionId }
                        if (question != null) {
                            question.answer = null
                            question.sonQuestions?.forEach { it.answer = null }
                            listItem.questions?.clear()
                            listItem.questions?.add(question)
                            (list as ArrayList<TopicDetailItemResponse>).add(listItem)
                        }
                    }
                }
                mView?.hideProgress()
                // Renders in continuous mode, so answered questions are skipped and the first
                // unfinished one is shown. The cursor is not reset here and starts from whatever
                // it holds (0/0 on a new presenter).
                if (!Utils.isListEmpty(list)) initQuestion(true, false)
            }

            override fun onError(bean: RequestFailBean?) {
                "专题内容加载失败，请稍后重试".showToastShort()
                mView?.hideProgress()
                // On failure the view is given a null detail, an empty question list and empty
                // progress text.
                mView?.showTopicDetail(null, ArrayList<QTQuestion>(), "")
            }
        })
    }

    /**
     * 打开下一题
     *
     * @param finishContinue：下一题已作答则继续寻找下一题,直到找到未作答的题目或将全部题目都检索过
     */
    fun next(finishContinue: Boolean = false) {
        // 打开下一题
        val questions = current?.questions?.size ?: 1
        // `questions` falls back to 1 when `current` or its questions are null, which sends the
        // cursor on to the next group. Example: with 3 questions in `current`, `questionIndex` 0
        // or 1 moves within the group, while 2 moves to `index`+1 with `questionIndex` 0.
        if (questions - 1 > questionIndex) {
            questionIndex++ // 下一题
        } else {
            index++
            questionIndex = 0 // 下一个大题
            // Past the last group, only continuous mode reports completion through `toNext`.
            // Otherwise `index` stays one past the end, and later `initQuestion` calls return at
            // once until `doUnfinish` rewinds.
            if (index >= (list?.size ?: 0)) {
                if (finishContinue) {
                    mView?.toNext() // 完成
                }
                return
            }
        }
        // Passing `finishContinue` on lets `initQuestion` call `next` again for an answered
        // question; this back-and-forth walks forward until it reaches an unfinished question or
        // the end.
        initQuestion(finishContinue, false)
    }

    /**
     * 开始当前页操作
     *
     * @param redo :从头开始，为true时，清空当前页答案
     */
    fun current(redo: Boolean) {
        // Re-renders the question under the cursor without skipping. With `redo` true, its answers
        // are cleared and the redo flag is stored first.
        initQuestion(false, redo)
    }

    /**
     * Says whether any question exists after the cursor: any group after `index` means true;
     * otherwise the question count of the last group is compared with `questionIndex`.
     */
    fun hasNext(): Boolean {
        val listSize = list?.size ?: 0
        if (listSize > index + 1) return true // 有下一个大题
        // The last group is the current one only when `index` points at it. Example: 2 groups,
        // `index` 1, last group of 3, `questionIndex` 1 gives 3 > 2, so true; with `questionIndex`
        // 2 it is false.
        val questionSize = list?.last()?.questions?.size ?: 0
        if (questionSize > questionIndex + 1) return true // 当前大题有下一个小题
        return false // 最后一个大题的最后一个小题
    }

    /**
     * Scans the top-level questions of every group in order and stops at the first unfinished one;
     * child questions in `sonQuestions` are not checked. A null list gives false.
     */
    fun hasUnfinish(): Boolean {
        list?.forEach {
            it.questions?.forEach { question ->
                val answerContent = question.answer?.answerContent
                // A question counts as unfinished when it has no answer or an empty answerContent.
                if (answerContent.isNullOrEmpty()) return true
            }
        }
        return false
    }

    /**
     * Rewinds to the very first question and renders in continuous mode. The view lands on the
     * first unfinished question, or `toNext` fires if every question is answered or skipped.
     */
    fun doUnfinish() {
        index = 0 // 第一个大题
        questionIndex = 0 // 第一个小题
        initQuestion(true, false)
    }

    /**
     * 当前是第几个题目 / 一共多少个题目
     */
    fun getCurrentText(): String {
        // Builds the 1-based position text: all questions of earlier groups plus `questionIndex`+1
        // from the current group, over the question total of every group. Example: group sizes
        // [2,3,1], `index` 1, `questionIndex` 1 give count 2+2=4 and sum 6, so "4/6". A null list
        // gives "0/0".
        var count = 0
        var sum = 0
        list?.forEachIndexed { groupIndex, group ->
            if (groupIndex < index) {
                count += (group.questions?.size ?: 0)
            } else if (groupIndex == index) {
                count += questionIndex + 1
            }
            sum += (group.questions?.size ?: 0)
        }
        return "$count/$sum"
    }

    /**
     * 获取题目
     */
    private fun initQuestion(finishContinue: Boolean, isClear: Boolean) {
        // 提前结束的逻辑
        if (index >= (list?.size ?: 0)) return
        // Progress is shown here and hidden on every branch that either shows the page or hands
        // over to `next`.
        mView?.showProgress()
        // 解析题目
        val parent = list?.get(index) // 大题
        current = parent
        // `questionIndex` must be inside the group's question list, or `get` throws. A null group
        // or null questions list leaves `question` null, and the `!!` further down then throws.
        val question = parent?.questions?.get(questionIndex) // 小题
        this.question = question
        // This local shadows the field `date`; it is used only as the fallback date for the redo
        // key, which is why the field is read as `this.date`.
        val date = TimeUtils.getYMDTime(System.currentTimeMillis())// 当前日期
        // 重做则清空当前题目的作答结果
        if (isClear) {
            // Redo stores a "date_questionId" flag in MMKV under the question's date (today when no
            // date field is set), the key the history page reads to unlock the analysis.
            // The answers are cleared before the continuous check below, so a cleared question is
            // never skipped.
            MMKVUtil.put(FileManager.getMMKVPath(), "${this.date ?: date}_${question?.questionId}", true)
            question?.answer = null
            // Children are cleared too. With the parent's answer gone, `resolveAnswer` falls back
            // to each child's own answer, which is also null, so the whole question opens empty.
            question?.sonQuestions?.forEach { it.answer = null }
        }
        // In continuous mode, a question whose answer has non-empty `answerContent` is passed on
        // to `next`. A non-null answer with empty content is still shown, which matches how
        // `hasUnfinish` counts it.
        if (finishContinue && this.question?.answer != null) {
            val answerContent = this.question?.answer?.answerContent
            if (!answerContent.isNullOrEmpty()) {
                mView?.hideProgress()
                next(finishContinue)
                return
            }
        }
        // For a top-level question this is its own answer; for a child it is the parent's answer
        // cut down to that child's payload.
        val answerResponse = resolveAnswer(this.question!!)
        val hwResources = findHandwritingResources(answerResponse?.answerContent, this.question?.questionId ?: "", answerResponse?.noteContent)
        // With no handwriting resources, mapping happens at once with null strokes. The else
        // branch repeats the same steps inside the download callback, with the parsed strokes
        // passed to the mapper.
        if (hwResources.isEmpty()) {
            // 无手写资源时直接转换
            val viewData: QTQuestion = TopicTrainingQuestionMapper.toQtQuestion(
                    this.question!!,
                    null,
                    answerResponse?.answerContent,
                    answerResponse?.selfCheckResult,
                    answerResponse?.systemResult,
            )

            // 连续模式下 sceneType 为 4 时跳过，进入下一题
            if (finishContinue && viewData.sceneType == 4) {
                // Only the parent's mapped `sceneType` is checked for this skip; child questions
                // are not consulted.
                mView?.hideProgress()
                next(finishContinue)
            } else {
                // 有子题 将所有子题都解析完了之后才展示
                val qtQuestionList = ArrayList<QTQuestion>()
                // `qtQuestionList` collects the parent first and then each child as it finishes.
                // `questionList` holds the source questions parent-first and sets the final
                // display order.
                qtQuestionList.add(viewData)
                val questionList = ArrayList<DailyDrillQuestion>()
                questionList.add(this.question!!)

                if (this.question?.sonQuestions.isNullOrEmpty()) {
                    // The detail sent to the view is a new object that carries only the group's
                    // `catalogName` and this question, not the whole group.
                    val detailList = TopicDetailItemResponse(catalogName = this@MainPresenter.current!!.catalogName)
                    detailList.questions = questionList
                    mView?.showTopicDetail(detailList, qtQuestionList, getCurrentText())
                    mView?.hideProgress()
                } else {
                    // Children are added in `sonQuestions` order.
                    questionList.addAll(this.question?.sonQuestions ?: emptyList())
                    this.question?.sonQuestions?.forEach { child ->
                        val sonAnswerResponse = resolveAnswer(child)
                        // The resolved answer is written back onto the child in `list`, so later
                        // reads of `child.answer` see the sliced answer.
                        child.answer = sonAnswerResponse
                        // A child's handwriting payload is looked up with the root question's id,
                        // not the child's own id.
                        val childHwResources = findHandwritingResources(sonAnswerResponse?.answerContent, this.question?.questionId ?: "", sonAnswerResponse?.noteContent)
                        if (childHwResources.isEmpty()) {
                            // 无手写资源时直接转换
                            val qtItem: QTQuestion = TopicTrainingQuestionMapper.toQtQuestion(child, null, sonAnswerResponse?.answerContent, sonAnswerResponse?.selfCheckResult, sonAnswerResponse?.systemResult)
                            qtQuestionList.add(qtItem)
                            // The page is shown once the parent and every child are mapped.
                            // Example: with 2 children, the list reaches 3 entries on the second
                            // child. Without downloads this happens in the last loop pass; with
                            // downloads, in whichever callback returns last.
                            if (qtQuestionList.size == (this.question?.sonQuestions?.size ?: 0) + 1) {
                                //所有子题都解析完后进行展示
                                val detailList = TopicDetailItemResponse(catalogName = this@MainPresenter.current!!.catalogName)
                                detailList.questions = questionList
                                //按题目顺序排列
                                val orderedQuestions = ArrayList<QTQuestion>()
                                // Downloads can finish in any order, so the display list is
                                // rebuilt by walking `questionList` and taking the first mapped
                                // item whose `questionContent.questionId` matches. A question with
                                // no match is left out, and two questions with the same id both
                                // get the first match.
                                questionList.forEach { item ->
                                    qtQuestionList.firstOrNull {
                                        return@firstOrNull it.qtQuestionEntity.questionContent.questionId == item.questionId
                                    }?.let {
                                        orderedQuestions.add(it)
                                    }
                                }
                                mView?.showTopicDetail(detailList, orderedQuestions, getCurrentText())
                                mView?.hideProgress()
                            }
                        } else {
                            // The mapping and the completion check run in the callback.
                            // `downloadAt` moves on after failed downloads too, so each child
                            // still reaches `onComplete`, with null strokes if nothing could be
                            // parsed.
                            downloadHandwritingResources(childHwResources) { strokes ->
                                val qtItem: QTQuestion = TopicTrainingQuestionMapper.toQtQuestion(child, strokes, sonAnswerResponse?.answerContent, sonAnswerResponse?.selfCheckResult, sonAnswerResponse?.systemResult)
                                qtQuestionList.add(qtItem)
                                if (qtQuestionList.size == (this.question?.sonQuestions?.size ?: 0) + 1) {
                                    //所有子题都解析完后进行展示
                                    val detailList = TopicDetailItemResponse(catalogName = this@MainPresenter.current!!.catalogName)
                                    detailList.questions = questionList
                                    //按题目顺序排列
                                    val orderedQuestions = ArrayList<QTQuestion>()
                                    questionList.forEach { item ->
                                        qtQuestionList.firstOrNull {
                                            return@firstOrNull it.qtQuestionEntity.questionContent.questionId == item.questionId
                                        }?.let {
                                            orderedQuestions.add(it)
                                        }
                                    }
                                    mView?.showTopicDetail(detailList, orderedQuestions, getCurrentText())
                                    mView?.hideProgress()
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // The parent's files are downloaded first. The parent/child handling above then runs
            // inside this callback, so children's downloads start only after the parent's have
            // finished.
            downloadHandwritingResources(hwResources) { strokes ->
                val viewData: QTQuestion = TopicTrainingQuestionMapper.toQtQuestion(this.question!!, strokes, answerResponse?.answerContent, answerResponse?.selfCheckResult, answerResponse?.systemResult)

                // 连续模式下 sceneType 为 4 时跳过，进入下一题
                if (finishContinue && viewData.sceneType == 4) {
                    // This is the same continuous-mode skip as in the branch without resources,
                    // now applied after the parent's strokes are parsed.
                    mView?.hideProgress()
                    next(finishContinue)
                } else {
                    // 有子题 将所有子题都解析完了之后才展示
                    val qtQuestionList = ArrayList<QTQuestion>()
                    qtQuestionList.add(viewData)
                    val questionList = ArrayList<DailyDrillQuestion>()
                    questionList.add(this.question!!)

                    if (this.question?.sonQuestions.isNullOrEmpty()) {
                        val detailList = TopicDetailItemResponse(catalogName = this@MainPresenter.current!!.catalogName)
                        detailList.questions = questionList
                        mView?.showTopicDetail(detailList, qtQuestionList, getCurrentText())
                        mView?.hideProgress()
                    } else {
                        questionList.addAll(this.question?.sonQuestions ?: emptyList())
                        // Same child handling as the branch without resources: each child's answer
                        // is sliced, written back and mapped, with or without its own download.
                        this.question?.sonQuestions?.forEach { child ->
                            val sonAnswerResponse = resolveAnswer(child)
                            child.answer = sonAnswerResponse
                            val childHwResources = findHandwritingResources(sonAnswerResponse?.answerContent, this.question?.questionId ?: "", sonAnswerResponse?.noteContent)
                            if (childHwResources.isEmpty()) {
                                // 无手写资源时直接转换
                                val qtItem: QTQuestion = TopicTrainingQuestionMapper.toQtQuestion(child, null, sonAnswerResponse?.answerContent, sonAnswerResponse?.selfCheckResult, sonAnswerResponse?.systemResult)
                                qtQuestionList.add(qtItem)
                                // Same completion count as above: sons plus one for the parent.
                                if (qtQuestionList.size == (this.question?.sonQuestions?.size ?: 0) + 1) {
                                    //所有子题都解析完后进行展示
                                    val detailList = TopicDetailItemResponse(catalogName = this@MainPresenter.current!!.catalogName)
                                    detailList.questions = questionList
                                    //按题目顺序排列
                                    val orderedQuestions = ArrayList<QTQuestion>()
                                    questionList.forEach { item ->
                                        qtQuestionList.firstOrNull {
                                            return@firstOrNull it.qtQuestionEntity.questionContent.questionId == item.questionId
                                        }?.let {
                                            orderedQuestions.add(it)
                                        }
                                    }
                                    mView?.showTopicDetail(detailList, orderedQuestions, getCurrentText())
                                    mView?.hideProgress()
                                }
                            } else {
                                // Nested download for a child; the display happens in whichever
                                // child callback completes the count.
                                downloadHandwritingResources(childHwResources) { strokes ->
                                    val qtItem: QTQuestion = TopicTrainingQuestionMapper.toQtQuestion(child, strokes, sonAnswerResponse?.answerContent, sonAnswerResponse?.selfCheckResult, sonAnswerResponse?.systemResult)
                                    qtQuestionList.add(qtItem)
                                    if (qtQuestionList.size == (this.question?.sonQuestions?.size ?: 0) + 1) {
                                        //所有子题都解析完后进行展示
                                        val detailList = TopicDetailItemResponse(catalogName = this@MainPresenter.current!!.catalogName)
                                        detailList.questions = questionList
                                        //按题目顺序排列
                                        val orderedQuestions = ArrayList<QTQuestion>()
                                        questionList.forEach { item ->
                                            qtQuestionList.firstOrNull {
                                                return@firstOrNull it.qtQuestionEntity.questionContent.questionId == item.questionId
                                            }?.let {
                                                orderedQuestions.add(it)
                                            }
                                        }
                                        mView?.showTopicDetail(detailList, orderedQuestions, getCurrentText())
                                        mView?.hideProgress()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * 下载 answerUrl + stemUrl，本地 hw 解析不传网络
     */
    fun downloadHandwritingResources(
        resources: QuestionHandwritingResources,
        onComplete: (HandwritingStrokes?) -> Unit,
    ) {
        // `listOfNotNull` drops missing urls, and `distinct` makes an identical answer and stem
        // url download only once; both lookups then find the same local file. Each call gets a
        // fresh url-to-local-path map.
        val urls = listOfNotNull(resources.answerUrl, resources.stemUrl).distinct()
        downloadAt(urls, resources, HashMap(), onComplete, 0)
    }

    /**
     * Downloads the urls one after another by recursion: each download's callback starts the next,
     * with `i` as the position. When `i` reaches the size, the results are parsed. An empty url
     * list goes straight to parsing.
     */
    private fun downloadAt(
        urls: List<String>,
        resources: QuestionHandwritingResources,
        map: HashMap<String, String>,
        onComplete: (HandwritingStrokes?) -> Unit,
        i: Int,
    ) {
        if (i >= urls.size) {
            // The answer file is parsed only if its download succeeded; with no map entry,
            // `answerHw` stays null.
            val answerPath = resources.answerUrl?.let { map[it] }
            var answerHw = answerPath?.let { TopicTrainingAnswerPayloadMapper.parseHandwritingFromHwFile(it) }
            val stemPath = resources.stemUrl?.let { map[it] }
            // Stem priority is: the downloaded stem file, then `inlineStemStroke` from a local
            // file or raw text, then the stem stroke stored in the answer file. Example: stem
            // download failed, no inline stroke, and the answer file has a stem stroke, so that
            // stroke is used.
            var stemStroke = stemPath?.let { TopicTrainingAnswerPayloadMapper.parseStemStrokeFromHwFile(it) }
                ?: resources.inlineStemStroke
                ?: answerHw?.stemStroke
            val merged = HandwritingStrokes(stemStroke, answerHw?.answerStrokes ?: emptyList())
            // When neither a stem nor any answer strokes were found, the caller gets null, the
            // same as the path with no resources.
            if (merged.stemStroke == null && merged.answerStrokes.isEmpty()) {
                onComplete(null)
            } else {
                onComplete(merged)
            }
            return
        }
        val rawUrl = urls[i]
        // A new `ResourceDownloadManager` is used for each file, and the save path is derived from
        // the url by `FileUtils.getAnswerFileSavePath`. The empty progress callbacks keep
        // downloads from touching the view's progress indicator.
        ResourceDownloadManager().downloadFile(rawUrl, FileUtils.getAnswerFileSavePath(rawUrl), object : ResourceDownloadManager.ResourceDownloadListener {
            override fun onSuccess(localFilePath: String) {
                map[rawUrl] = localFilePath
                // The local path is recorded before the next download starts, so parsing at the
                // end sees every file that succeeded.
                downloadAt(urls, resources, map, onComplete, i + 1)
            }

            override fun onError(e: Throwable?) {
                // A failed url gets no map entry and is not retried; the chain simply continues.
                downloadAt(urls, resources, map, onComplete, i + 1)
            }

            override fun showProgress(vararg message: String) {
            }

            override fun hideProgress() {
            }
        })
    }

    /**
     * 从作答/子题答案中找出 answerUrl（网络）与 stemUrl（作答或本地 hw）
     */
    fun findHandwritingResources(
        answerContent: String?,
        rootQuestionId: String,
        childNoteContent: String?,
    ): QuestionHandwritingResources {
        // The answer payload is resolved against the root question id, so a child's answer is read
        // in the context of its top-level question.
        val payload = TopicTrainingAnswerPayloadMapper.resolvePayloadForQuestion(answerContent, rootQuestionId)
        // Takes the first `stuReply` among the answers that starts with "http" (this also matches
        // "https"). Non-http replies are not used as the answer url.
        var answerUrl = payload?.answers?.mapNotNull { it.stuReply }?.firstOrNull {
            it.startsWith("http")
        }
        var stemUrl = payload?.stemData?.stuReply
        // A blank stem reply counts as missing; the child's `noteContent` is then used, and it too
        // must be non-blank.
        if (stemUrl.isNullOrBlank()) {
            stemUrl = childNoteContent?.takeIf { it.isNotBlank() }
        }
        // An http value becomes a url to download. Any other value is resolved right away as a
        // local file path or as raw stroke text, with no network use.
        var stemNetworkUrl = stemUrl?.takeIf { it.startsWith("http") }
        val stemLocal = stemUrl?.takeIf { !it.startsWith("http") }
        val inlineStem = stemLocal?.let { resolveInlineStemStroke(it) }
        return QuestionHandwritingResources(
            answerUrl = answerUrl,
            stemUrl = stemNetworkUrl,
            inlineStemStroke = inlineStem,
        )
    }

    /** stuReply 若为本地 hw 文件路径，读取其中 stemStroke 原文 */
    private fun resolveInlineStemStroke(content: String): String {
        // If the content names an existing file and parsing it yields a stem stroke, that stroke
        // is returned. Otherwise the content itself is returned and treated as the stroke text.
        if (File(content).isFile) {
            TopicTrainingAnswerPayloadMapper.parseStemStrokeFromHwFile(content)?.let { return it }
        }
        return content
    }

    /**
     * 解析小题作答：父题保存整份作答时，只取本子题内容
     */
    fun resolveAnswer(item: DailyDrillQuestion): AnswerSummaryResponse? {
        // A blank `parentQuestionId` or "0" counts as a top-level question, which simply returns
        // its own answer.
        val parentId = item.parentQuestionId?.takeIf { it.isNotBlank() && it != "0" }
        if (parentId != null) {
            // The parent is searched only among the top-level questions of `current`, which must
            // exist (the `!!` throws otherwise). If the parent is not found or has no answer, the
            // result falls back to the question's own answer.
            val parentAnswer = current!!.questions!!.firstOrNull { it.questionId == parentId }?.answer
            val childPayload = TopicTrainingAnswerPayloadMapper.resolvePayloadForChild(
                parentAnswer?.answerContent,
                item.questionId,
            )
            // The result is a copy of the parent's answer with only `answerContent` replaced by
            // the child's slice; `selfCheckResult`, `systemResult` and `noteContent` come from the
            // parent.
            if (parentAnswer != null && childPayload != null) {
                return parentAnswer.copy(answerContent = childPayload)
            }
        }
        return item.answer
    }

    /**
     * 获取学生月度积分及连续打卡概要
     */
    fun getPoints() {
        // Loads points first and then calls `getToday` from both callbacks, so the question list
        // loads even when the points request fails.
        mView?.showProgress("获取学生月度积分及连续打卡概要")
        model.getPoints(subjectId, object : AbstractOnApiListener<DailyDrillPointsSummaryDTO>() {
            override fun onSuccess(data: DailyDrillPointsSummaryDTO?) {
                // `dto` is set before the view is updated, so code reading `dto` afterwards sees
                // the same data as the view.
                dto = data
                mView?.showPoints(data)
                mView?.hideProgress()
                getToday()
            }

            override fun onError(bean: RequestFailBean?) {
                "获取学生月度积分及连续打卡概要失败，请稍后重试".showToastShort()
                mView?.hideProgress()
                getToday()
            }
        })
    }

    /**
     * 反馈
     */
    fun getFeedback() {
        // The stored options open the dialog directly, with no progress shown and no request sent.
        if (!feedBacks.isNullOrEmpty()) {
            mView?.toFeedbackDialog(feedBacks!!)
            return
        }
        mView?.showProgress("获取反馈页面选项配置中")
        model.getFeedbacks(object : AbstractOnApiListener<List<FeedbackConfigItem>>() {
            override fun onSuccess(data: List<FeedbackConfigItem>?) {
                mView?.hideProgress()
                // Options are shown only when `Utils.isListEmpty` reports items; an empty result
                // produces only a toast.
                if (!Utils.isListEmpty(data)) {
                    mView?.toFeedbackDialog(data!!)
                } else {
                    "反馈页面选项配置为空".toast()
                }
            }

            override fun onError(bean: RequestFailBean?) {
                "获取反馈页面选项配置失败".toast()
                mView?.hideProgress()
            }

        })
    }

    /**
     * 题目作答提交
     */
    fun submitAnswer(questionId: String, params: TopicTrainingSubmitAnswerRequest, listener: AbstractOnApiListener<String>) {
        // Completes the request before sending it: subject, question id, date (field `date`, else
        // today, else "") and the user name from `UserManager`.
        mView?.showProgress("正在提交...")
        params.subject = subjectId
        params.questionId = questionId
        params.date = this.date ?: TimeUtils.getYMDTime(System.currentTimeMillis()) ?: ""
        params.studentName = UserManager.instance.getUserName()
        model.submitAnswer(questionId, params, object : AbstractOnApiListener<DailyDrillTaskResponseDTO>() {
            override fun onSuccess(datas: DailyDrillTaskResponseDTO?) {
                // A null response skips the re-render, but the caller's `onSuccess` and the points
                // refresh below still run.
                datas?.let { data ->
                    question = data.questions?.firstOrNull { it?.questionDetail?.questionId == questionId }?.questionDetail
                    // 用提交后返回的题目替换列表中的当前题目
                    list?.get(index)?.questions?.removeAt(questionIndex)
                    // The returned `questionDetail` replaces the entry at the cursor. Doing
                    // `removeAt` and then `add` at the same position keeps the other questions
                    // where they were, so `index`/`questionIndex` still point at it. The `!!`
                    // throws if the response has no entry for the submitted id.
                    list?.get(index)?.questions?.add(questionIndex, question!!)
                    // Re-renders the replaced question the same way `initQuestion` does, but with
                    // no continuous skipping and no redo handling.
                    val answerResponse = resolveAnswer(question!!)
                    val hwResources = findHandwritingResources(answerResponse?.answerContent, question?.questionId ?: "", answerResponse?.noteContent)
                    if (hwResources.isEmpty()) {
                        var viewData: QTQuestion = TopicTrainingQuestionMapper.toQtQuestion(question!!, null, answerResponse?.answerContent, answerResponse?.selfCheckResult, answerResponse?.systemResult)
                        val qtQuestionList = ArrayList<QTQuestion>()
                        qtQuestionList.add(viewData)
                        val questionList = ArrayList<DailyDrillQuestion>()
                        questionList.add(question!!)

                        if (question?.sonQuestions.isNullOrEmpty()) {

                            val detailList = TopicDetailItemResponse(catalogName = this@MainPresenter.current!!.catalogName)
                            detailList.questions = questionList
                            mView?.showTopicDetail(detailList, qtQuestionList, getCurrentText())
                            mView?.hideProgress()
                        } else {
                            questionList.addAll(question?.sonQuestions ?: emptyList())
                            question?.sonQuestions?.forEach { qt ->
                                val sonAnswerResponse = resolveAnswer(qt)
                                qt.answer = sonAnswerResponse
                                val childHwResources = findHandwritingResources(sonAnswerResponse?.answerContent, question?.questionId ?: "", sonAnswerResponse?.noteContent)
                                if (childHwResources.isEmpty()) {
                                    // 无手写资源时直接转换
                                    val qtItem: QTQuestion = TopicTrainingQuestionMapper.toQtQuestion(qt, null, sonAnswerResponse?.answerContent, sonAnswerResponse?.selfCheckResult, sonAnswerResponse?.systemResult)
                                    // The parent's `sceneType` is overwritten with each child's
                                    // value, so with several children the last child mapped wins;
                                    // with downloads, that is the last callback to return.
                                    viewData.sceneType = qtItem.sceneType
                                    qtQuestionList.add(qtItem)
                                    if (qtQuestionList.size == (question?.sonQuestions?.size ?: 0) + 1) {
                                        //所有子题都解析完后进行展示
                                        val detailList = TopicDetailItemResponse(catalogName = this@MainPresenter.current!!.catalogName)
                                        detailList.questions = questionList
                                        //按题目顺序排列
                                        val orderedQuestions = ArrayList<QTQuestion>()
                                        questionList.forEach { item ->
                                            qtQuestionList.firstOrNull {
                                                return@firstOrNull it.qtQuestionEntity.questionContent.questionId == item.questionId
                                            }?.let {
                                                orderedQuestions.add(it)
                                            }
                                        }
                                        mView?.showTopicDetail(detailList, orderedQuestions, getCurrentText())
                                        mView?.hideProgress()
                                    }
                                } else {
                                    downloadHandwritingResources(childHwResources) { strokes ->
                                        val qtItem: QTQuestion = TopicTrainingQuestionMapper.toQtQuestion(qt, strokes, sonAnswerResponse?.answerContent, sonAnswerResponse?.selfCheckResult, sonAnswerResponse?.systemResult)
                                        // Same `sceneType` carry-over as in the branch without
                                        // downloads, done inside the child's download callback.
                                        viewData.sceneType = qtItem.sceneType
                                        qtQuestionList.add(qtItem)
                                        if (qtQuestionList.size == (question?.sonQuestions?.size ?: 0) + 1) {
                                            //所有子题都解析完后进行展示
                                            val detailList = TopicDetailItemResponse(catalogName = this@MainPresenter.current!!.catalogName)
                                            detailList.questions = questionList
                                            //按题目顺序排列
                                            val orderedQuestions = ArrayList<QTQuestion>()
                                            questionList.forEach { item ->
                                                qtQuestionList.firstOrNull {
                                                    return@firstOrNull it.qtQuestionEntity.questionContent.questionId == item.questionId
                                                }?.let {
                                                    orderedQuestions.add(it)
                                                }
                                            }
                                            mView?.showTopicDetail(detailList, orderedQuestions, getCurrentText())
                                            mView?.hideProgress()
                                        }
                                    }
                                }

                            }
                        }
                    } else {
                        // The parent's own handwriting is downloaded before its children are
                        // processed; after that, the steps match the branch without resources.
                        downloadHandwritingResources(hwResources) { strokes ->
                            var viewData: QTQuestion = TopicTrainingQuestionMapper.toQtQuestion(question!!, strokes, answerResponse?.answerContent, answerResponse?.selfCheckResult, answerResponse?.systemResult)
                            val qtQuestionList = ArrayList<QTQuestion>()
                            qtQuestionList.add(viewData)
                            val questionList = ArrayList<DailyDrillQuestion>()
                            questionList.add(question!!)

                            if (question?.sonQuestions.isNullOrEmpty()) {

                                val detailList = TopicDetailItemResponse(catalogName = this@MainPresenter.current!!.catalogName)
                                detailList.questions = questionList
                                mView?.showTopicDetail(detailList, qtQuestionList, getCurrentText())
                                mView?.hideProgress()
                            } else {
                                questionList.addAll(question?.sonQuestions ?: emptyList())
                                question?.sonQuestions?.forEach { qt ->
                                    val sonAnswerResponse = resolveAnswer(qt)
                                    qt.answer = sonAnswerResponse
                                    val childHwResources = findHandwritingResources(sonAnswerResponse?.answerContent, question?.questionId ?: "", sonAnswerResponse?.noteContent)
                                    if (childHwResources.isEmpty()) {
                                        // 无手写资源时直接转换
                                        val qtItem: QTQuestion = TopicTrainingQuestionMapper.toQtQuestion(qt, null, sonAnswerResponse?.answerContent, sonAnswerResponse?.selfCheckResult, sonAnswerResponse?.systemResult)
                                        // Same `sceneType` carry-over as above, inside the
                                        // parent's download callback.
                                        viewData.sceneType = qtItem.sceneType
                                        qtQuestionList.add(qtItem)
                                        if (qtQuestionList.size == (question?.sonQuestions?.size ?: 0) + 1) {
                                            //所有子题都解析完后进行展示
                                            val detailList = TopicDetailItemResponse(catalogName = this@MainPresenter.current!!.catalogName)
                                            detailList.questions = questionList
                                            //按题目顺序排列
                                            val orderedQuestions = ArrayList<QTQuestion>()
                                            questionList.forEach { item ->
                                                qtQuestionList.firstOrNull {
                                                    return@firstOrNull it.qtQuestionEntity.questionContent.questionId == item.questionId
                                                }?.let {
                                                    orderedQuestions.add(it)
                                                }
                                            }
                                            mView?.showTopicDetail(detailList, orderedQuestions, getCurrentText())
                                            mView?.hideProgress()
                                        }
                                    } else {
                                        downloadHandwritingResources(childHwResources) { strokes ->
                                            val qtItem: QTQuestion = TopicTrainingQuestionMapper.toQtQuestion(qt, strokes, sonAnswerResponse?.answerContent, sonAnswerResponse?.selfCheckResult, sonAnswerResponse?.systemResult)
                                            // Same carry-over for a child whose files were
                                            // downloaded.
                                            viewData.sceneType = qtItem.sceneType
                                            qtQuestionList.add(qtItem)
                                            if (qtQuestionList.size == (question?.sonQuestions?.size ?: 0) + 1) {
                                                //所有子题都解析完后进行展示
                                                val detailList = TopicDetailItemResponse(catalogName = this@MainPresenter.current!!.catalogName)
                                                detailList.questions = questionList
                                                //按题目顺序排列
                                                val orderedQuestions = ArrayList<QTQuestion>()
                                                questionList.forEach { item ->
                                                    qtQuestionList.firstOrNull {
                                                        return@firstOrNull it.qtQuestionEntity.questionContent.questionId == item.questionId
                                                    }?.let {
                                                        orderedQuestions.add(it)
                                                    }
                                                }
                                                mView?.showTopicDetail(detailList, orderedQuestions, getCurrentText())
                                                mView?.hideProgress()
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
                // The caller is told of success as soon as the re-render has started, before any
                // handwriting downloads finish.
                listener.onSuccess("")
                mView?.showProgress("获取学生月度积分及连续打卡概要")
                // Points are refreshed after a submit without calling `getToday`, so `list` and
                // the cursor stay as they are. On error only the progress is hidden and `dto`
                // keeps its old value.
                model.getPoints(subjectId,object : AbstractOnApiListener<DailyDrillPointsSummaryDTO>() {
                    override fun onSuccess(data: DailyDrillPointsSummaryDTO?) {
                        dto = data
                        mView?.showPoints(data)
                        mView?.hideProgress()
                    }

                    override fun onError(bean: RequestFailBean?) {
                        mView?.hideProgress()
                    }
                })
            }

            // On failure `list` is unchanged; the error is shown and then passed on to the
            // caller's listener.
            override fun onError(bean: RequestFailBean?) {
                "专题内容加载失败，请稍后重试".showToastShort()
                mView?.hideProgress()
                listener.onError(bean)
            }
        })
    }

    /**
     * 反馈提交
     */
    fun postFeedback(questionStr: String?,productStr: String?, questionText: String?, productText: String?) {
        mView?.showProgress("反馈提交中")
        // Sends the id of the question last set in `question`, or "" when none has been rendered.
        model.postFeedback(subjectId, questionStr,productStr, questionText, productText,question?.questionId?:"", object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                mView?.hideProgress()
                "反馈提交成功".toast()
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.hideProgress()
                "反馈提交失败".toast()
            }
        })
    }

    /**
     * 将提示页/上下文区域的截图写入 cacheDir。
     * @return 截图文件绝对路径，失败返回 null
     */
    fun saveContextTipsScreenshot(context: Context, bitmap: Bitmap): String? {
        // Writes into a subfolder of the app cache directory, created when missing. The file name
        // carries the current time in milliseconds.
        return try {
            val dir = java.io.File(context.cacheDir, "topic_training_context_tips")
            if (!dir.exists()) dir.mkdirs()
            val file = java.io.File(dir, "context_tips_${System.currentTimeMillis()}.png")
            // `use` closes the stream even when `compress` throws; the path is returned whatever
            // `compress` returns.
            java.io.FileOutputStream(file).use { out ->
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out)
            }
            file.absolutePath
        } catch (e: Throwable) {
            // Any throwable from creating the folder or writing the file is logged and turned into
            // a null result.
            android.util.Log.e("OverviewHandwriting", "saveContextTipsScreenshot failed", e)
            null
        }
    }
}

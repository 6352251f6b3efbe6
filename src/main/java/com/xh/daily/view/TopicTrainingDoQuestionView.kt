/*
 * A FrameLayout that shows one question group, either a single question in a plain QTQuestionView
 * or a parent question above a ViewPager of child questions fed by
 * TopicTrainingSonQuestionPagerAdapter. showQuestions clears the previous views and picks the path
 * from the list size. currentQuestions and currentSourceItems are matched by index: index 0 is the
 * parent, and pager page p matches index p + 1. The latest handwriting config is cached, given to
 * each view when it is built, and pushed to existing views when the tool changes. The changing
 * listener fires before the active child moves, and the changed listener fires after a render, a
 * submit or a page change.
 */
package com.xh.daily.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xh.daily.network.response.DailyDrillQuestion
import com.xh.daily.question.QuestionSceneFactory
import com.xh.handwritingtool.bean.HandWritingToolMoreConfig
import com.xh.handwritingtool.weiget.HandWritingToolView
import com.xh.questiontype.QTHWHelper
import com.xh.questiontype.QTQuestionView
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.utils.QTMixedLayoutHelper

/**
 * 专题训练答题区。
 *
 * 负责题目渲染、左右切换、小题选择和画笔模式同步。
 */
class TopicTrainingDoQuestionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * The size of this list sets the mode for every method: one entry or fewer is the
     * single-question path, more is the composite path with element 0 as the parent.
     */
    private var currentQuestions: List<QTQuestion> = emptyList()
    /**
     * Matched to currentQuestions by position and may be shorter; every read goes through
     * getOrNull, so a missing entry becomes null.
     */
    private var currentSourceItems: List<DailyDrillQuestion?> = emptyList()

    private var sonQuestionPagerAdapter: TopicTrainingSonQuestionPagerAdapter? = null
    private var normalQuestionView: QTQuestionView? = null
    private var parentQuestionView: QTQuestionView? = null
    private var handWritingToolView: HandWritingToolView? = null
    /**
     * Kept so that views built later by showQuestions or the adapter get the same config as views
     * that already exist.
     */
    private var latestHandWritingConfig: QTHWHelper.HWConfig? = null
    private var mixedActivity: Activity? = null
    private var mixedQuestionParent: View? = null
    private var activeQuestionChangingListener: (() -> Unit)? = null
    private var activeQuestionChangedListener: (() -> Unit)? = null

    /**
     * inflate with attachToRoot true returns the root, so binding is this FrameLayout, and every
     * findViewById call searches the inflated layout.
     */
    val binding: View = LayoutInflater.from(context).inflate(
        com.xh.daily.R.layout.view_topic_training_do_question,
        this,
        true
    )

    init {
        // The arrows step one child page; in single-question mode there is no adapter, so
        // setViewPagerCurrentItem returns without doing anything.
        binding.findViewById<ImageView>(com.xh.daily.R.id.iv_last)
            .setOnClickListener {
                setViewPagerCurrentItem(-1)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }

        binding.findViewById<ImageView>(com.xh.daily.R.id.iv_next)
            .setOnClickListener {
                setViewPagerCurrentItem(1)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
    }

    /**
     * 绑定手写/画笔工具，并同步当前画笔配置。
     */
    fun bindHandWritingTool(tool: HandWritingToolView) {
        handWritingToolView = tool
        handWritingToolView?.setHandWritingViews(emptyList(), false)
        // The config is read from the tool right away, so views shown before any change event
        // already match it.
        latestHandWritingConfig = tool.handWritingConfig.toHwConfig()
        latestHandWritingConfig?.let(::applyHandWritingConfig)
    }

    fun onHandWritingToolConfigChanged(config: HandWritingToolMoreConfig?) {
        // A null config still yields an HWConfig filled with fallback values, so
        // applyHandWritingConfig always gets a non-null value from this path.
        latestHandWritingConfig = config.toHwConfig()
        applyHandWritingConfig(latestHandWritingConfig)
    }

    fun bindMixedLayout(activity: Activity, questionParent: View) {
        // These are only stored and are read when question views are next built or re-rendered, so
        // call this before showQuestions for the first render to use them.
        mixedActivity = activity
        mixedQuestionParent = questionParent
    }

    fun setActiveQuestionChangedListener(listener: (() -> Unit)?) {
        activeQuestionChangedListener = listener
    }

    /**
     * 在即将离开当前题时通知监听方。
     */
    fun setActiveQuestionChangingListener(listener: (() -> Unit)?) {
        activeQuestionChangingListener = listener
    }

    /**
     * 渲染当前题目列表：
     * 1. 普通题直接绑定 QTQuestionView；
     * 2. 套题走“父题 + ViewPager 小题”结构。
     */
    fun showQuestions(questions: List<QTQuestion>, sourceItems: List<DailyDrillQuestion?> = emptyList()) {
        // An empty list throws IllegalArgumentException before any existing view is cleared.
        require(questions.isNotEmpty()) { "questions must not be empty" }
        clearCurrentQuestionViews()
        currentQuestions = questions
        currentSourceItems = sourceItems
        // Example: with three items, questions[0] becomes the parent, and questions[1] and
        // questions[2] become pager pages 0 and 1.
        if (questions.size == 1) {
            showNormalQuestion(questions[0])
        } else {
            val parent = questions[0]
            val sons = questions.drop(1)
            showCompositeQuestion(parent, sons)
        }
        // Fires after the new views exist, so the listener can query getActiveQuestionTarget.
        activeQuestionChangedListener?.invoke()
    }

    fun getQuestions(): List<QTQuestion> {
        return when {
            // Reads the questions back from the views. In composite mode the parent comes first,
            // then the adapter's list; with no views the result is empty.
            currentQuestions.size <= 1 -> normalQuestionView?.question?.let { listOf(it) } ?: emptyList()
            else -> listOfNotNull(parentQuestionView?.question) + (sonQuestionPagerAdapter?.getQuestions() ?: emptyList())
        }
    }

    /**
     * 返回当前渲染的题目及其来源 item（如果有）。
     */
    fun getRenderedQuestionTargets(): List<Pair<QTQuestion, DailyDrillQuestion?>> {
        val questions = getQuestions()
        // Pairs by position, so child page p gets source item p + 1 because the parent takes index
        // 0.
        return questions.mapIndexed { idx, q -> q to currentSourceItems.getOrNull(idx) }
    }

    fun getActiveExplainIndex(): Int {
        return when {
            // Example: a single question gives 0, and composite page 1 gives 2, which counts the
            // parent as index 0.
            currentQuestions.size <= 1 -> 0
            else -> binding.findViewById<ViewPager>(com.xh.daily.R.id.question_view_pager).currentItem + 1
        }
    }

    fun getCurrentQuestionCount(): Int = currentQuestions.size

    fun isCurrentCompositeQuestion(): Boolean = currentQuestions.size > 1

    fun getCurrentCompositeChildIndex(): Int {
        return if (currentQuestions.size <= 1) {
            -1
        } else {
            // The raw pager page, 0-based with no parent offset; single mode gives -1.
            binding.findViewById<ViewPager>(com.xh.daily.R.id.question_view_pager).currentItem
        }
    }

    fun getActiveQuestionTarget(): TopicTrainingActiveQuestionTarget? {
        if (currentQuestions.size <= 1) {
            val questionView = normalQuestionView ?: return null
            val question = questionView.question
            // In single mode the list is rewritten from the view's current question, so
            // currentQuestions follows what is on screen.
            currentQuestions = listOf(question)
            return TopicTrainingActiveQuestionTarget(
                questionView = questionView,
                question = question,
                indexInCurrentGroup = 0,
                isCompositeChild = false,
                sourceItem = currentSourceItems.getOrNull(0)
            )
        }
        val adapter = sonQuestionPagerAdapter ?: return null
        val current = binding.findViewById<ViewPager>(com.xh.daily.R.id.question_view_pager).currentItem
        val target = adapter.getActiveQuestionTarget(current) ?: return null
        // The adapter's target carries only the page; the copy adds the parent offset. Example:
        // page 0 gives indexInCurrentGroup 1 and source item 1.
        return target.copy(
            indexInCurrentGroup = current + 1,
            isCompositeChild = true,
            sourceItem = currentSourceItems.getOrNull(current + 1)
        )
    }

    fun getActiveChildQuestionTarget(position: Int): TopicTrainingActiveQuestionTarget? {
        val adapter = sonQuestionPagerAdapter ?: return null
        // Works for any page the adapter can resolve, not only the current one; an unknown
        // position gives null.
        val target = adapter.getActiveQuestionTarget(position) ?: return null
        return target.copy(
            indexInCurrentGroup = position + 1,
            isCompositeChild = true,
            sourceItem = currentSourceItems.getOrNull(position + 1)
        )
    }

    /**
     * 把最新题目重新回填到当前列表与视图中。
     */
    fun renderActiveQuestion(question: QTQuestion) {
        when {
            // Single mode rebinds the existing normal view and applies mixed layout, the header
            // limit and the handwriting config in the same order as showNormalQuestion.
            currentQuestions.size <= 1 -> {
                currentQuestions = listOf(question)
                normalQuestionView?.let {
                    applyMixedLayout(it)
                    it.setQuestion(question, QuestionSceneFactory())
                    applyCompactScrollHeaderLimit(it)
                    latestHandWritingConfig?.let { config -> it.setHWConfig(config) }
                }
            }

            else -> {
                // Composite mode replaces only the page currently shown; the parent view is left
                // as it is.
                val index = binding.findViewById<ViewPager>(com.xh.daily.R.id.question_view_pager).currentItem
                sonQuestionPagerAdapter?.replaceQuestion(index, question)
                val updated = currentQuestions.toMutableList()
                val targetIndex = index + 1
                // The bounds check keeps the list size unchanged if the pager index has no
                // matching entry.
                if (targetIndex in updated.indices) {
                    updated[targetIndex] = question
                }
                currentQuestions = updated
            }
        }
        activeQuestionChangedListener?.invoke()
    }

    /**
     * 把当前题组标记为已提交并展示答案。
     */
    fun markCurrentGroupSubmitted() {
        if (currentQuestions.size <= 1) {
            val question = normalQuestionView?.question ?: return
            // Scene type 4 and show-answer are set on the view's own question object;
            // renderActiveQuestion then rebinds it and fires the changed listener.
            question.setSceneType(4)
            question.setShowAnswer(true)
            renderActiveQuestion(question)
            return
        }

        // Only the child questions are marked; the parent keeps its current scene. Each child is
        // changed in place and handed back to the adapter at its page.
        val questions = sonQuestionPagerAdapter?.getQuestions() ?: emptyList()
        val updatedQuestions = questions.map {
            it.setSceneType(4)
            it.setShowAnswer(true)
            it
        }
        updatedQuestions.forEachIndexed { index, question ->
            sonQuestionPagerAdapter?.replaceQuestion(index, question)
        }
        // The stored parent is kept as the head, so the list stays parent followed by children,
        // and the changed listener fires once for the whole group.
        currentQuestions = listOf(currentQuestions.first()) + updatedQuestions
        activeQuestionChangedListener?.invoke()
    }

    fun release() {
        // Keeps the tool, config, listeners and mixed-layout references, so the view can show
        // another group after this.
        clearCurrentQuestionViews()
        currentQuestions = emptyList()
        currentSourceItems = emptyList()
    }

    fun destroy() {
        release()
        handWritingToolView = null
        latestHandWritingConfig = null
        activeQuestionChangingListener = null
        activeQuestionChangedListener = null
        mixedActivity = null
        mixedQuestionParent = null
    }

    private fun showNormalQuestion(question: QTQuestion) {
        // Inflated without attaching, using fl_question only for layout params, then added by hand
        // so it can be cleared with removeAllViews.
        val container = LayoutInflater.from(context).inflate(
            com.xh.daily.R.layout.view_topic_training_question_normal,
            binding.findViewById(com.xh.daily.R.id.fl_question),
            false
        )
        binding.findViewById<FrameLayout>(com.xh.daily.R.id.fl_question).addView(container)
        val questionView = container.findViewById<QTQuestionView>(com.xh.daily.R.id.qt_question_view)
        applyMixedLayout(questionView)
        questionView.setQuestion(question, QuestionSceneFactory())
        applyCompactScrollHeaderLimit(questionView)
        latestHandWritingConfig?.let { questionView.setHWConfig(it) }
        normalQuestionView = questionView
        // Single mode hides the pager and its title bar, so only the plain question view is
        // visible.
        binding.findViewById<RelativeLayout>(com.xh.daily.R.id.view_pager_title_layout).visibility =
            View.GONE
        binding.findViewById<ViewPager>(com.xh.daily.R.id.question_view_pager).visibility = View.GONE
    }

    private fun showCompositeQuestion(parent: QTQuestion, sons: List<QTQuestion>) {
        val container = LayoutInflater.from(context).inflate(
            com.xh.daily.R.layout.view_topic_training_question_composite_parent,
            binding.findViewById(com.xh.daily.R.id.fl_question),
            false
        )
        binding.findViewById<FrameLayout>(com.xh.daily.R.id.fl_question).addView(container)
        val parentView = container.findViewById<QTQuestionView>(com.xh.daily.R.id.qt_question_view_for_complex)
        applyMixedLayout(parentView)
        parentView.setQuestion(parent, QuestionSceneFactory())
        applyCompactScrollHeaderLimit(parentView)
        latestHandWritingConfig?.let { parentView.setHWConfig(it) }
        parentQuestionView = parentView

        // The adapter gets the mixed-layout references and the cached config when it is created,
        // so its pages match the parent view.
        sonQuestionPagerAdapter = TopicTrainingSonQuestionPagerAdapter(
            questions = sons,
            mixedActivity = mixedActivity,
            mixedQuestionParent = mixedQuestionParent
        ).also { it.updateHandWritingConfig(latestHandWritingConfig) }
        binding.findViewById<ViewPager>(com.xh.daily.R.id.question_view_pager).adapter =
            sonQuestionPagerAdapter
        // A limit equal to the child count keeps every page built while the user moves between
        // children.
        binding.findViewById<ViewPager>(com.xh.daily.R.id.question_view_pager).offscreenPageLimit =
            sons.size
        // Set before the page listener is attached, so showing page 0 does not fire
        // onPageSelected; showQuestions fires the changed listener instead.
        binding.findViewById<ViewPager>(com.xh.daily.R.id.question_view_pager).currentItem = 0
        binding.findViewById<ViewPager>(com.xh.daily.R.id.question_view_pager).visibility = View.VISIBLE
        binding.findViewById<RelativeLayout>(com.xh.daily.R.id.view_pager_title_layout).visibility =
            View.VISIBLE
        updateSonQuestionNavigation(0, sons.size)
        // Clears any leftover listener so only the listener for this group reacts to page changes.
        binding.findViewById<ViewPager>(com.xh.daily.R.id.question_view_pager).clearOnPageChangeListeners()
        binding.findViewById<ViewPager>(com.xh.daily.R.id.question_view_pager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                // Makes each drag gesture fire the changing callback only once; it is reset when
                // scrolling settles at idle.
                private var notifiedChanging = false

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) = Unit

                override fun onPageScrollStateChanged(state: Int) {
                    when (state) {
                        ViewPager.SCROLL_STATE_DRAGGING -> {
                            if (!notifiedChanging) {
                                notifiedChanging = true
                                activeQuestionChangingListener?.invoke()
                            }
                        }

                        ViewPager.SCROLL_STATE_IDLE -> {
                            notifiedChanging = false
                        }
                    }
                }

                // Runs for both swipes and programmatic currentItem changes, which is why the
                // arrow and index setters only fire the changed listener themselves when the page
                // stays the same.
                override fun onPageSelected(position: Int) {
                    updateSonQuestionNavigation(position, sons.size)
                    activeQuestionChangedListener?.invoke()
                }
            }
        )
    }

    private fun setViewPagerCurrentItem(distance: Int) {
        val totalCount = sonQuestionPagerAdapter?.count ?: return
        val pager = binding.findViewById<ViewPager>(com.xh.daily.R.id.question_view_pager)
        // Example: with 3 pages, on page 2, distance +1 is clamped to 2, so moved is false and
        // neither listener fires through the pager.
        val target = (pager.currentItem + distance).coerceIn(0, totalCount - 1)
        val moved = target != pager.currentItem
        if (moved) {
            activeQuestionChangingListener?.invoke()
        }
        pager.currentItem = target
        updateSonQuestionNavigation(target, totalCount)
        // A move already fired the changed callback through the page listener.
        if (!moved) activeQuestionChangedListener?.invoke()
    }

    fun setCompositeChildIndex(childIndex: Int) {
        // childIndex is a 0-based pager page with no parent offset, and it is passed to the pager
        // as given.
        val totalCount = sonQuestionPagerAdapter?.count ?: return
        if (totalCount <= 0) return
        val pager = binding.findViewById<ViewPager>(com.xh.daily.R.id.question_view_pager)
        val moved = childIndex != pager.currentItem
        if (moved) {
            activeQuestionChangingListener?.invoke()
        }
        pager.currentItem = childIndex
        updateSonQuestionNavigation(childIndex, totalCount)
        // When the page stays the same the pager fires no onPageSelected, so the changed listener
        // is called here instead.
        if (!moved) activeQuestionChangedListener?.invoke()
    }

    private fun updateSonQuestionNavigation(position: Int, total: Int) {
        // Example: position 0 of 3 shows "1/3", disables the previous arrow and enables the next
        // arrow.
        binding.findViewById<TextView>(com.xh.daily.R.id.tv_index).text = "${position + 1}/$total"
        binding.findViewById<ImageView>(com.xh.daily.R.id.iv_last).apply {
            isEnabled = position > 0
            // Disabled arrows are dimmed to 0.4 alpha so the ends of the child list are visible.
            alpha = if (isEnabled) 1f else 0.4f
        }
        binding.findViewById<ImageView>(com.xh.daily.R.id.iv_next).apply {
            isEnabled = position < total - 1
            alpha = if (isEnabled) 1f else 0.4f
        }
    }

    private fun applyHandWritingConfig(config: QTHWHelper.HWConfig?) {
        // Null is ignored; views built later still get the config through latestHandWritingConfig.
        val safeConfig = config ?: return
        normalQuestionView?.setHWConfig(safeConfig)
        parentQuestionView?.setHWConfig(safeConfig)
        sonQuestionPagerAdapter?.updateHandWritingConfig(safeConfig)
    }

    private fun applyMixedLayout(questionView: QTQuestionView) {
        // Mixed layout is applied only when both the activity and the parent view have been set
        // through bindMixedLayout.
        val activity = mixedActivity ?: return
        val root = mixedQuestionParent ?: return
        QTMixedLayoutHelper.applyLandscapePortraitMixedMode(activity, root, questionView)
    }

    /**
     * 对题目视图应用紧凑模式的滚动头部限高。
     */
    private fun applyCompactScrollHeaderLimit(questionView: QTQuestionView) {
        TopicTrainingQuestionScrollHeaderHelper.applyCompactLimit(questionView)
    }

    private fun clearCurrentQuestionViews() {
        // The listener and adapter are detached from the pager before the views and adapter are
        // released, so the pager does not reach the old group while it is being torn down.
        binding.findViewById<ViewPager>(com.xh.daily.R.id.question_view_pager).clearOnPageChangeListeners()
        binding.findViewById<ViewPager>(com.xh.daily.R.id.question_view_pager).adapter = null
        sonQuestionPagerAdapter?.release()
        sonQuestionPagerAdapter = null
        normalQuestionView?.release()
        parentQuestionView?.release()
        normalQuestionView = null
        parentQuestionView = null
        binding.findViewById<FrameLayout>(com.xh.daily.R.id.fl_question).removeAllViews()
    }

    /**
     * A null receiver gives defaults of pen color -1, size -1f and action 0. drawGraphicsType
     * takes priority over drawLineType, pen color is used for both the pen and the geometry paint,
     * and only selectToolIndex 1 maps to action 1.
     */
    private fun HandWritingToolMoreConfig?.toHwConfig(): QTHWHelper.HWConfig {
        return QTHWHelper.HWConfig().apply {
            setDrawType(this@toHwConfig?.drawGraphicsType ?: this@toHwConfig?.drawLineType)
            setPenColor(this@toHwConfig?.penColorRes ?: -1)
            setGeometryPaintColor(this@toHwConfig?.penColorRes ?: -1)
            setPaintSizeThreshold(this@toHwConfig?.penSize ?: -1f)
            setActionType(if (this@toHwConfig?.selectToolIndex == 1) 1 else 0)
        }
    }

}

/*
 * Shows a month calendar of daily drill results for one subject, with statistics and the selected
 * day's detail beside it. initView wires the clicks, the four adapters and a delayed
 * presenter.getLaunchDate call. The IHistoryView overrides render what they receive: showState
 * fills the month statistics, showMonthState fills the calendar grid, showDetail fills a day's
 * detail, and initQuestion fills one question's redo list, results and next-step button. Tapping
 * an in-month cell stores it in current and requests its detail, and current is the shared state
 * that onActivityResult and showDetail read back.
 */
package com.xh.daily.ui.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xh.daily.R
import com.xh.daily.baseview.BaseActivity
import com.xh.daily.dialog.SubjectPopup
import com.xh.daily.network.response.AttemptItem
import com.xh.daily.network.response.DailyDrillDetailDTO
import com.xh.daily.network.response.DailyDrillQuestion
import com.xh.daily.network.response.DailyDrillStatsDTO
import com.xh.daily.network.response.DailyPointDetailItem
import com.xh.daily.ui.IHistoryView
import com.xh.daily.ui.presenter.HistoryPresenter
import com.xh.daily.util.SubjectUtil
import com.xh.daily.util.TimeUtils
import com.xh.daily.utils.FileManager
import com.xh.daily.view.SpanedView
import com.xh.daily.view.tagflowlayout.AbstractTagAdapter
import com.xh.daily.view.tagflowlayout.FlowLayout
import com.xh.daily.view.tagflowlayout.TagFlowLayout
import com.xh.dict.common.wrapper.shakeClickNoMsg
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTQuestionAnswer
import com.xh.questiontype.bean.QTResultEntity
import com.xh.questiontype.ext.ViewExt.gone
import com.xh.questiontype.ext.ViewExt.visible
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil
import com.xh.xhcore.common.util.MMKVUtil
import com.zhitongyunle.xh_handwriting.utils.Utils
import kotlinx.android.synthetic.main.activity_history.*

class HistoryActivity : BaseActivity<IHistoryView, HistoryPresenter>(), IHistoryView {

    companion object {
        /**
         * Intent extra key for the subject id, read in initView; the rank screen is sent the same
         * literal key.
         */
        const val SUBJECT = "SUBJECT"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After a successful redo, the detail for the selected date is fetched again. An empty
        // date is sent when nothing is selected.
        if (Activity.RESULT_OK == resultCode) {
            presenter.getDetail(current?.date ?: "")
        }
    }

    // The day last tapped in the calendar, or today's cell when showMonthState finds it in the
    // list. Null until either happens; showDetail then skips the date text, and a reload sends an
    // empty date.
    var current: DailyPointDetailItem? = null

    // Created on first use, so the callback captures this activity. A tapped day becomes current
    // before its detail is requested, so showDetail and later reloads see the same day.
    private val adapter by lazy {
        Adapter(this) {
            current = it
            presenter.getDetail(it.date ?: "")
        }
    }
    private val redoAdapter by lazy { RedoAdapter(this) }
    private val questionAdapter by lazy { QuestionAdapter(this) }
    private val resultAdapter by lazy { ResultAdapter(this) }
    private var selectView: View? = null
    private val latex = "span class=\"mathquill-embedded-latex\""

    override fun initPresenter(): HistoryPresenter {
        return HistoryPresenter()
    }

    // Runs once the layout is set; the presenter's subject id must be set from the intent before
    // anything asks it for data.
    override fun initView() {
        addTopMargin(btn_back)
        addTopMargin(fl_details)
        TextViewAdaptationUtil.setIsNewVersion(true)
        btn_back.shakeClickNoMsg { finish() }
        // When the extra is absent, the presenter keeps the subject id it already had.
        presenter.subjectId = intent.getIntExtra(SUBJECT, presenter.subjectId)
        tv_subject.text = SubjectUtil.getSubjectName(presenter.subjectId)
        // Seven columns, one per weekday; showMonthState pads the list at both ends so the first
        // date falls into its weekday column.
        rv_month.layoutManager = GridLayoutManager(this, 7)
        rv_month.setHasFixedSize(true)
        rv_month.itemAnimator = null
        rv_month.adapter = adapter
        // The first data request is posted to rv_month to run after 300 ms, not called directly
        // from initView.
        rv_month.postDelayed({
                             presenter.getLaunchDate()
        }, 300)
        // iv_last calls next() with its default argument and iv_next passes true; which month each
        // loads is decided in the presenter.
        iv_last.shakeClickNoMsg {
            presenter.next()
        }
        iv_next.shakeClickNoMsg {
            presenter.next(true)
        }
        // tv_subject stays selected while the popup is open and is cleared both on a pick and on
        // any dismiss. A pick hides the result and next panels and resets both the presenter's
        // month and date to the current year-month. It then reloads from the launch date, so the
        // calendar restarts at this month for the new subject.
        tv_subject.shakeClickNoMsg {
            tv_subject.isSelected = true
            SubjectPopup(this).also { pop ->
                pop.block = {
                    tv_subject.isSelected = false
                    presenter.subjectId = it.id
                    tv_subject.text = it.name
                    findViewById<LinearLayout>(R.id.ll_result).gone()
                    findViewById<LinearLayout>(R.id.ll_next).gone()
                    presenter.currentMonth = TimeUtils.getYMTime(System.currentTimeMillis())
                    presenter.date = TimeUtils.getYMTime(System.currentTimeMillis())
                    pop.dismiss()
                    presenter.getLaunchDate()
                }
                pop.setOnDismissListener {
                    tv_subject.isSelected = false
                }
                pop.show(it)
            }
        }
        // iv_hide's selected state is the only record of whether the training view is hidden; each
        // tap flips it and applies the matching visibility.
        rl_hide.shakeClickNoMsg {
            iv_hide.isSelected = !iv_hide.isSelected
            if (iv_hide.isSelected) {
                root_topic_training.gone()
            } else {
                root_topic_training.visible()
            }
        }
        // The rank screen is opened for the subject and month currently shown, not for the
        // selected day.
        ll_rank.shakeClickNoMsg {
            Intent(this, RankActivity::class.java).also {
                it.putExtra("SUBJECT", presenter.subjectId)
                it.putExtra("MONTH", presenter.currentMonth)
                startActivity(it)
            }
        }
        // The width is 800 scaled by the adaptation ratio and truncated to an integer. For
        // example, a ratio of 1.333 gives 1066.4, so the width becomes 1066.
        ll_result.layoutParams.also {
            it.width = (800 * TextViewAdaptationUtil.getAdaptationRadio()).toInt()
            ll_result.layoutParams = it
        }
        // Three lists share the same setup: redo attempts vertical, question tabs in a horizontal
        // strip, and results vertical. Item animators are off, so rebinds after notify calls show
        // no change animation.
        rcv_tasks.layoutManager = LinearLayoutManager(this)
        rcv_tasks.setHasFixedSize(true)
        rcv_tasks.itemAnimator = null
        rcv_tasks.adapter = redoAdapter
        rcv_questions.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rcv_questions.setHasFixedSize(true)
        rcv_questions.itemAnimator = null
        rcv_questions.adapter = questionAdapter
        rcv_results.layoutManager = LinearLayoutManager(this)
        rcv_results.setHasFixedSize(true)
        rcv_results.itemAnimator = null
        rcv_results.adapter = resultAdapter
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_history
    }

    // month is split on "-", and the first two parts become the year and month label, so month
    // must have at least two parts or list[1] throws. Every null count shows as 0. The
    // correct/total figure adds correct and wrong: for example, 7 correct and 3 wrong show "7/10".
    override fun showState(month: String, data: DailyDrillStatsDTO) {
        var list = month.split("-")
        tv_month.text = "${list[0]}年${list[1]}月"
        tv_done.text = "${data.done ?: 0}"
        tv_total.text = "共${data.totalDays ?: 0}天"
        tv_correctRate.text = "${data.correctRate ?: 0}%"
        tv_correct_state.text = "${data.correct ?: 0}/${(data.correct ?: 0) + (data.wrong ?: 0)}"
        tv_rank.text = "${data.rank ?: 0}"
        tv_hot.text = "${data.streakDays ?: 0}"
        tv_weeklyWrong.text = "${data.weeklyWrong ?: 0}"
        // A null change counts as 0. A positive value gets an explicit "+", while a negative value
        // already carries its own minus sign: 3 shows "+3题" and -2 shows "-2题".
        data.weeklyWrongChange.run {
            var change = this ?: 0
            if (change > 0) {
                tv_weeklyWrongChange.text = "较上周+${change}题"
            } else if (change == 0){
                tv_weeklyWrongChange.text = "较上周不变"
            } else {
                tv_weeklyWrongChange.text = "较上周${change}题"
            }
        }
    }

    override fun showMonthState(details: MutableList<DailyPointDetailItem>) {
        // Appends the items TimeUtils.weekPaddingDays returns for the last date, then inserts the
        // ones for the first date at index 0, padding the list for the 7-column grid. details must
        // not be empty: details[details.size - 1] throws on an empty list.
        details.addAll(TimeUtils.weekPaddingDays(details[details.size - 1].date ?: "", false))
        details.addAll(0, TimeUtils.weekPaddingDays(details[0].date ?: "", true))
        // If a cell carries today's date it becomes current, so a RESULT_OK reload targets today
        // even before any tap.
        details.find { it.date == (TimeUtils.getYMDTime(System.currentTimeMillis()) ?: "") }?.let {
            current = it
        }
        // The adapter uses currentMonth to decide which cells are active and clickable, and the
        // presenter's date as the bound that sets each cell's state.
        adapter.setDatas(presenter.date, presenter.currentMonth, details)
    }

    // Date parts come from current, not from the date argument. list is null when nothing is
    // selected, and then the date line is left unchanged.
    override fun showDetail(data: DailyDrillDetailDTO?, question: QTQuestion?, date: String) {
        var list = current?.let { current?.date?.split("-") }
        ll_result.visible()
        // With no data the empty panel replaces the details. The date line says nothing was
        // assigned that day, and the question views keep whatever they showed before.
        if (null == data) {
            iv_state.gone()
            ll_empty.visible()
            ll_details.gone()
            if ((list?.size ?: 0) > 2) {
                tv_date.text = "${list!![1]}月${list[2]}日，本日未布置练习"
            }
            return
        }
        var size = data.questionList?.size ?: 0
        ll_empty.gone()
        ll_details.visible()
        // The suffix text and icon come from the detail record's proofreadResult: null selects the
        // absent icon, 1 the right icon, and any other value the wrong icon.
        var state = if (null == data.record?.proofreadResult) {
            iv_state.setImageResource(R.mipmap.ic_absent)
            "，本日未作答"
        } else if (1 == data.record?.proofreadResult) {
            iv_state.setImageResource(R.mipmap.ic_right)
            "，本日作答正确"
        } else {
            iv_state.setImageResource(R.mipmap.ic_wrong)
            "，本日作答错误"
        }
        // The old tab selection is cleared first. With more than one question, the count replaces
        // the suffix and the tab strip takes over; binding its first tab calls
        // presenter.showQuestion. With exactly one, the strip is hidden and that question is shown
        // directly.
        if (size > 0) {
            selectView?.isSelected = false
            selectView = null
            if (size > 1) {
                state = "，今日共${data.questionList?.size ?: 0}题"
                iv_state.gone()
                rcv_questions.visible()
                questionAdapter.setDatas(data.questionList!!) {
                    presenter.showQuestion(it, date)
                }
            } else {
                iv_state.visible()
                rcv_questions.gone()
                presenter.showQuestion(data.questionList!![0], date)
            }
        } else {
            // Without a question list, the detail's single question is shown through initQuestion
            // directly. data.question must be non-null here, and the QTQuestion argument becomes a
            // one-element list or stays null.
            initQuestion(mutableListOf(data.question!!), question?.let { mutableListOf(it) }, date)
        }
        if ((list?.size ?: 0) > 2) {
            tv_date.text = "${list!![1]}月${list[2]}日${state}"
        }
        // The heading falls back from the catalog name to the question title, then to an empty
        // string.
        tv_catalog_name.text = "${data.catalogName ?: data.question?.title ?: ""}"
        // The suggestion follows current's proofreadResult from the calendar cell, not the detail
        // record's: null, 1 and any other value each select a different text.
        tv_suggestion.text = if (null == current?.proofreadResult) {
            "根据提示尝试做题试试，实在不会也别气馁，可以问问小海或者去回顾知识概述哈～"
        } else {
            if (1 == (current?.proofreadResult)) {
                "你已经掌握了本题的核心知识点，建议通过变式训练巩固提升，拓展解题思路与应用能力。"
            } else {
                "尝试作答已经很棒啦，建议先回顾知识概述，尝试根据提示独立完成同类题巩固解题思路哦"
            }
        }
    }

    // Only the first entry of dailyDrillQuestions drives the redo list, buttons, lock and
    // next-step panel, so the list must not be empty. The remaining entries matter only when
    // pairing results with question.
    override fun initQuestion(dailyDrillQuestions: List<DailyDrillQuestion>, question: List<QTQuestion>?, date: String) {
        var answer = dailyDrillQuestions[0]?.answer
        if (answer?.attempts.isNullOrEmpty()) {
            rcv_tasks.gone()
        } else {
            rcv_tasks.visible()
            // Attempts with attemptIndex 1 are left out. For example, indexes 1, 2 and 3 give two
            // rows, for 2 and 3, which RedoAdapter then sorts ascending.
            redoAdapter.setDatas(answer?.attempts?.filter { 1 != it.attemptIndex }?.toMutableList() ?: mutableListOf())
        }
        // The redo screen is started for a result, so returning RESULT_OK lands in
        // onActivityResult and reloads the detail. Each call replaces the previous click listener
        // with one bound to this question and date.
        tv_redo.shakeClickNoMsg {
            Intent(this, MainActivity::class.java).also {
                it.putExtra("questionId", dailyDrillQuestions[0]?.questionId)
                it.putExtra("date", date)
                it.putExtra("SUBJECTID", presenter.subjectId)
                startActivityForResult(it, 0)
            }
        }

        // Results are shown only when QTQuestion data exists. With one question, both lists go in
        // whole. With more, the first entry of each list is dropped and the rest are paired by
        // index, so question and dailyDrillQuestions are assumed to line up.
        var isNext = !question.isNullOrEmpty()
        if (isNext) {
            topic_training_question_view.bindMixedLayout(this, layout_question_container)
            topic_training_question_view.showQuestions(question!!, dailyDrillQuestions)
            if (question.size == 1) {
                resultAdapter.setDatas(dailyDrillQuestions, question)
            } else {
                resultAdapter.setDatas(
                    dailyDrillQuestions.subList(1, dailyDrillQuestions.size),
                    question.subList(1, question.size)
                )
            }
        }
        // A null selfCheckResult means no answer was checked. The button then offers to start
        // practice, and results stay locked unless MMKV holds true under the key made of date, "_"
        // and questionId.
        if (null == answer?.selfCheckResult) {
            tv_redo.text = "开始练习"
            tv_redo.setTextColor(getColor(R.color.white))
            tv_redo.setBackgroundResource(R.drawable.bg_corner12_2b7fff)
            val isUnlock = MMKVUtil.getBoolean(FileManager.getMMKVPath(), "${date}_${dailyDrillQuestions[0]?.questionId}", false)
            if (isUnlock) {
                rcv_results.visible()
                ll_lock.gone()
            } else {
                rcv_results.gone()
                ll_lock.visible()
                // Unlike the redo button, this opens the practice screen without asking for a
                // result, so returning from it triggers no reload.
                tv_seek.shakeClickNoMsg {
                    Intent(this, MainActivity::class.java).also {
                        it.putExtra("questionId", dailyDrillQuestions[0]?.questionId)
                        it.putExtra("SUBJECTID", presenter.subjectId)
                        it.putExtra("date", date)
                        startActivity(it)
                    }
                }
            }
        } else {
            // Once answered, the button offers a redo and the results are revealed. If they were
            // hidden, they are revealed after a 300 ms delay; if already visible, they stay
            // visible at once.
            tv_redo.text = "重做"
            tv_redo.setTextColor(getColor(R.color.color_2b7fff))
            tv_redo.setBackgroundResource(R.drawable.bg_corner12_10_2b7fff)
            if (rcv_results.visibility == View.GONE) {
                rcv_results.postDelayed({
                    rcv_results?.let {
                        rcv_results.visible()
                        ll_lock.gone()
                    }
                }, 300)
            } else {
                rcv_results.visible()
                ll_lock.gone()
            }
        }

        // The next-step panel needs both the special book id and the special catalog id to be
        // non-empty on the first question.
        isNext = !dailyDrillQuestions[0]?.specialBookId.isNullOrEmpty()
                && !dailyDrillQuestions[0]?.specialCatalogId.isNullOrEmpty()

        if (isNext) {
            ll_next.visible()
            // systemResult wins over selfCheckResult. Only the exact lowercase "correct" selects
            // the variant label and position; anything else, including null, selects the overview.
            var status = answer?.systemResult ?: answer?.selfCheckResult ?: ""
            tv_next.text = if ("correct" != status) {
                "知识概述"
            } else {
                "变式训练"
            }
            val position = if ("correct" == status) {
                "variant"
            } else {
                "overview"
            }
            tv_next.shakeClickNoMsg {
                toNext(
                    dailyDrillQuestions[0]?.specialBookId ?: "",
                    dailyDrillQuestions[0]?.specialCatalogId ?: "",
                    position
                )
            }
        } else {
            ll_next.gone()
        }

    }

    // Calendar grid adapter. selectedPosition is -1 when no cell is highlighted. Each holder
    // reports a tap back through onBindViewHolder's lambda, which moves the highlight and forwards
    // the item to block.
    class Adapter(var context: Activity, var block: (DailyPointDetailItem) -> Unit) : RecyclerView.Adapter<Adapter.Holder>() {
        private var list: List<DailyPointDetailItem> = arrayListOf()
        private var selectedPosition = -1
        private var currentMonth = ""
        private var date = ""
        /**
         * The highlight is set to today's cell only when the month shown is the current month. For
         * any other month it is cleared. If today's cell is not found in the current month, the
         * previous highlight index is kept.
         */
        fun setDatas(date: String, currentMonth: String, list: List<DailyPointDetailItem>) {
            this.list = list
            this.date = date
            this.currentMonth = currentMonth
            if (currentMonth == TimeUtils.getYMTime(System.currentTimeMillis())) {
                val item = list.find { it.date == (TimeUtils.getYMDTime(System.currentTimeMillis()) ?: "") }
                if (null != item) {
                    selectedPosition = list.indexOf(item)
                }
            } else {
                selectedPosition = -1
            }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(
                LayoutInflater.from(context).inflate(R.layout.item_daily_point, parent, false),
                context
            )
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.setData(list[position], position == selectedPosition, position) {
                // The old selected row is redrawn before selectedPosition is moved, the new one after. Then the
                // caller is told about the new item.
                notifyItemChanged(selectedPosition)
                selectedPosition = list.indexOf(it)
                notifyItemChanged(selectedPosition)
                block.invoke(it)
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        inner class Holder(itemView: View, var context: Context) :
            RecyclerView.ViewHolder(itemView) {

            val item_root = itemView.findViewById<LinearLayout>(R.id.item_root)
            private val item_tv_date = itemView.findViewById<TextView>(R.id.item_tv_date)
            private val item_tv_score = itemView.findViewById<TextView>(R.id.item_tv_score)

            /**
             * Builds one cell from the item's date. Cells outside currentMonth are blanked and
             * made inert; cells inside it get a background from checkStatus or proofreadResult, a
             * score, and a click handler.
             */
            fun setData(
                item: DailyPointDetailItem,
                isSelected: Boolean,
                position: Int,
                block: (DailyPointDetailItem) -> Unit
            ) {
                var list = "${item.date}".split("-")
                // A date with fewer than three "-" parts leaves the cell's views untouched.
                if (list.size < 3) return
                if (item.date == (TimeUtils.getYMDTime(System.currentTimeMillis()) ?: "")) {
                    item_tv_date.text = "今"
                } else {
                    // toInt drops leading zeros, so a day part "07" shows as "7"; a non-numeric
                    // day part would throw.
                    item_tv_date.text = list[2].toInt().toString()
                }
                // Matching is a string prefix test against currentMonth, so padding cells from
                // neighbouring months fall to the blank branch.
                if (item.date?.startsWith(currentMonth) == true) {
                    // state is 0 when gtToday is true for the cell, 1 when ltDay(cell, date) is
                    // false, and 2 otherwise. Only state 0 changes the background of no-question
                    // and absent cells, and only state 1 gets the darker text colour.
                    var state = if (TimeUtils.gtToday(item.date ?: "")) {
                        0
                    } else if (!TimeUtils.ltDay(item.date ?: "", date)) {
                        1
                    } else {
                        2
                    }
                    if ("NO_QUESTION" == item.checkStatus) {
                        if (0 == state) {
                            item_root.setBackgroundResource(R.drawable.bg_corner12_white_stroke_10_000000)
                        } else {
                            item_root.setBackgroundResource(R.drawable.bg_daily_point_no_question)
                        }
                        item_tv_score.gone()
                    } else if ("ABSENT" == item.checkStatus || "VIEWED" == item.checkStatus) {
                        if (0 == state) {
                            item_root.setBackgroundResource(R.drawable.bg_corner12_white_stroke_10_000000)
                        } else {
                            item_root.setBackgroundResource(R.drawable.bg_daily_point_absent)
                        }
                        item_tv_score.gone()
                    } else {
                        // Every other status counts as answered and shows the score. A null
                        // proofreadResult is read as 0, so it gets the same wrong background as
                        // any value other than 1 or 3.
                        if ((item.proofreadResult ?: 0) == 1) {
                            item_tv_score.visible()
                            item_root.setBackgroundResource(R.drawable.bg_daily_point_right)
                        } else if ((item.proofreadResult ?: 0) == 3) {
                            item_tv_score.visible()
                            item_root.setBackgroundResource(R.drawable.bg_daily_point_part_right)
                        } else {
                            item_tv_score.visible()
                            item_root.setBackgroundResource(R.drawable.bg_daily_point_wrong)
                        }
                    }
                    item_root.isSelected = isSelected
                    item.dayTotalScore.run {
                        var score = this ?: 0
                        // A null score shows as "+0". Zero and positive values get "+" and
                        // negatives keep their sign: 5 shows "+5" and -5 shows "-5".
                        item_tv_score.text = if (score >= 0) "+${score}" else "$score"
                    }
                    if (1 != state) {
                        item_tv_date.setTextColor(Color.parseColor("#4D000000"))
                    } else {
                        item_tv_date.setTextColor(Color.parseColor("#B3000000"))
                    }
                    itemView.shakeClickNoMsg {
                        block.invoke(item)
                    }
                } else {
                    // Out-of-month cells lose background, score, selection and click handler,
                    // because recycled holders may carry an in-month cell's state.
                    item_tv_date.setTextColor(Color.parseColor("#4D000000"))
                    item_tv_score.gone()
                    item_root.background = null
                    item_root.isSelected = false
                    itemView.setOnClickListener(null)
                }
            }
        }
    }

    // Lists redo attempts, each shown as right, partly right or wrong with its submit time.
    class RedoAdapter(var context: Activity): RecyclerView.Adapter<RedoAdapter.Holder>() {
        private var list: List<AttemptItem> = arrayListOf()
        /**
         * Sorting happens in place on the caller's list, so a mutable list must be passed; lists
         * of zero or one item are kept as given.
         */
        fun setDatas(list: MutableList<AttemptItem>) {
            if (list.size > 1) {
                list.sortBy { it.attemptIndex }
            }
            this.list = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(LayoutInflater.from(context).inflate(R.layout.item_redo, parent, false), context)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.setData(list[position])
        }

        override fun getItemCount(): Int {
            return list.size
        }

        inner class Holder(itemView: View, var context: Context): RecyclerView.ViewHolder(itemView) {
            private val item_root_redo = itemView.findViewById<LinearLayout>(R.id.item_root_redo)
            private val item_iv_state = itemView.findViewById<ImageView>(R.id.item_iv_state)
            private val item_tv_description = itemView.findViewById<TextView>(R.id.item_tv_description)

            fun setData(item: AttemptItem) {
                // An attempt counts as right when proofreadResult is 1 or selfCheckStatus is
                // "correct" in any case. Otherwise it is partly right when proofreadResult is 3 or
                // the status is "halfcorrect". Anything else is wrong. A null submitTime is
                // formatted as 0L.
                if ((null == item.proofreadResult || 1 != item.proofreadResult)
                    && "correct" != item.selfCheckStatus?.lowercase()) {
                    if ((null != item.proofreadResult && 3 == item.proofreadResult)
                        || "halfcorrect" == item.selfCheckStatus?.lowercase()) {
                        item_root_redo.setBackgroundResource(R.drawable.bg_corner12_10_ffc224)
                        item_iv_state.setImageResource(R.mipmap.ic_redo_half_right)
                        item_tv_description.text = "${TimeUtils.getYMDHMTime(item.submitTime ?: 0L)} 重做部分正确"
                        item_tv_description.setTextColor(context.getColor(R.color.color_ffc224))
                    } else {
                        item_root_redo.setBackgroundResource(R.drawable.bg_corner12_10_e07b7b)
                        item_iv_state.setImageResource(R.mipmap.ic_redo_wrong)
                        item_tv_description.text = "${TimeUtils.getYMDHMTime(item.submitTime ?: 0L)} 重做错误"
                        item_tv_description.setTextColor(context.getColor(R.color.color_e07b7b))
                    }
                } else {
                    item_root_redo.setBackgroundResource(R.drawable.bg_corner12_10_00bc7d)
                    item_iv_state.setImageResource(R.mipmap.ic_redo_right)
                    item_tv_description.text = "${TimeUtils.getYMDHMTime(item.submitTime ?: 0L)} 重做正确"
                    item_tv_description.setTextColor(context.getColor(R.color.color_00bc7d))
                }
            }
        }
    }

    // Horizontal strip of numbered question tabs. selectedPosition marks the highlighted tab, and
    // block is the caller's handler for showing a question.
    class QuestionAdapter(var context: Activity): RecyclerView.Adapter<QuestionAdapter.Holder>() {

        private var list: List<DailyDrillQuestion> = arrayListOf()
        private var block: ((DailyDrillQuestion) -> Unit)? = null
        /**
         * A new list always starts with the first tab selected, which makes binding that tab run
         * block right away.
         */
        fun setDatas(list: List<DailyDrillQuestion>, block: (DailyDrillQuestion) -> Unit) {
            this.list = list
            this.block = block
            selectedPosition = 0
            notifyDataSetChanged()
        }

        private var selectedPosition = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(LayoutInflater.from(context).inflate(R.layout.item_question, parent, false), context)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.setData(list[position], position == selectedPosition, position) {
                // A local copy keeps the old selected index, so the previously selected row can be
                // redrawn after selectedPosition moves to the tapped item, which is marked selected in place
                // (a rebind would run block again). indexOf returns the first equal element, so
                // with duplicate equal items the earliest one becomes selected.
                var oldPosition = selectedPosition
                selectedPosition = list.indexOf(it)
                if (oldPosition != selectedPosition) {
                    notifyItemChanged(oldPosition)
                }
                holder.item_question.isSelected = true
                block?.invoke(it)
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        inner class Holder(itemView: View, var context: Context): RecyclerView.ViewHolder(itemView) {

            val item_question = itemView.findViewById<LinearLayout>(R.id.item_question)
            private val iv_icon = itemView.findViewById<ImageView>(R.id.iv_icon)
            private val tv_text = itemView.findViewById<TextView>(R.id.tv_text)

            fun setData(item: DailyDrillQuestion,
                        isSelected: Boolean,
                        position: Int,
                        block: (DailyDrillQuestion) -> Unit) {
                // The tab's status comes from answer.selfCheckResult, compared in lowercase. A
                // null answer or result shows the not-done style, and any value other than correct
                // or halfcorrect shows the wrong style.
                var proofreadResult = item.answer?.selfCheckResult
                // Tab labels are 1-based: position 0 reads "第1题".
                tv_text.text = "第${position + 1}题"
                if (null == proofreadResult) {
                    iv_icon.setImageResource(R.mipmap.ic_question_undo)
                    tv_text.setTextColor(context.getColor(R.color.color_70_000000))
                    item_question.setBackgroundResource(R.drawable.bg_question_undo)
                } else if ("correct" == proofreadResult.lowercase()) {
                    iv_icon.setImageResource(R.mipmap.ic_question_right)
                    tv_text.setTextColor(context.getColor(R.color.color_00bc7d))
                    item_question.setBackgroundResource(R.drawable.bg_question_right)
                } else if ("halfcorrect" == proofreadResult.lowercase()) {
                    iv_icon.setImageResource(R.mipmap.ic_question_half_right)
                    tv_text.setTextColor(context.getColor(R.color.color_ffc224))
                    item_question.setBackgroundResource(R.drawable.bg_question_half_right)
                } else {
                    iv_icon.setImageResource(R.mipmap.ic_question_wrong)
                    tv_text.setTextColor(context.getColor(R.color.color_e07b7b))
                    item_question.setBackgroundResource(R.drawable.bg_question_wrong)
                }
                item_question.isSelected = isSelected
                // Binding the selected row also runs block. Because setDatas resets selectedPosition to 0, the
                // first question is shown as soon as its row is bound, without any tap.
                if (isSelected) {
                    block.invoke(item)
                }
                // A tap runs the adapter's lambda, which moves the highlight before calling block.
                item_question.shakeClickNoMsg {
                    block.invoke(item)
                }
            }
        }
    }

    // Shows one result row per question. Rows pair list and questions by index, so questions must
    // be at least as long as list.
    class ResultAdapter(var context: Activity): RecyclerView.Adapter<ResultAdapter.Holder>() {
        private var list: List<DailyDrillQuestion> = arrayListOf()
        private var questions: List<QTQuestion> = arrayListOf()
        fun setDatas(list: List<DailyDrillQuestion>, questions: List<QTQuestion>) {
            this.list = list
            this.questions = questions
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(LayoutInflater.from(context).inflate(R.layout.item_result, parent, false), context)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // A single row is labelled as the whole question; with more rows, each is labelled as
            // a numbered sub-question.
            holder.setData(list[position], questions[position], itemCount == 1)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        inner class Holder(itemView: View, var context: Context): RecyclerView.ViewHolder(itemView) {
            private val ll_step = itemView.findViewById<LinearLayout>(R.id.ll_step)
            private val ll_answers = itemView.findViewById<LinearLayout>(R.id.ll_answers)
            private val tv_num = itemView.findViewById<TextView>(R.id.tv_num)
            private val iv_play = itemView.findViewById<ImageView>(R.id.iv_play)
            private val tl_states = itemView.findViewById<TagFlowLayout>(R.id.tl_states)

            private val latex = "span class=\"mathquill-embedded-latex\""

            fun setData(item: DailyDrillQuestion, question: QTQuestion, isParent: Boolean) {
                // position here is the holder's own position property, so labels start at "小题1".
                tv_num.text = if (isParent) "题目" else "小题${position + 1}"
                // One tag per entry of resultDataSparse, in its index order, holding that entry's
                // proofreadResult. In the tags, 1 shows the right icon, 3 the half-right icon, and
                // every other value the wrong icon. setSelected always returns false.
                var list = mutableListOf<Byte>().also {
                    for (i in 0 until question.qtQuestionEntity.resultDataSparse.size()) {
                        it.add((question.qtQuestionEntity.resultDataSparse.valueAt(i) as QTResultEntity).proofreadResult)
                    }
                }
                tl_states.adapter = object : AbstractTagAdapter<Byte>(list) {
                    override fun setSelected(position: Int, t: Byte?): Boolean {
                        return false
                    }

                    override fun getView(parent: FlowLayout, position: Int, t: Byte?): View {
                        return LayoutInflater.from(parent.context).inflate(R.layout.item_question_states, parent, false).also {
                            (it as ImageView).setImageResource(
                                if (1.toByte() == t) {
                                    R.mipmap.ic_question_right
                                } else if (3.toByte() == t) {
                                    R.mipmap.ic_question_half_right
                                } else {
                                    R.mipmap.ic_question_wrong
                                }
                            )
                        }
                    }
                }
                // Only the first step is shown; a missing, empty or null-first steps list gives an
                // empty string.
                var step = if (Utils.isListEmpty(item.steps) || null == item.steps || null == item.steps!![0]) {
                    ""
                } else {
                    item.steps?.get(0) ?: ""
                }
                // The play button appears only when lectureUrl is non-empty, and its click is
                // handled by ResultPlayAction with this holder and item.
                if (null == item.lectureUrl || item.lectureUrl.isNullOrEmpty()) {
                    iv_play.gone()
                } else {
                    iv_play.visible()
                    iv_play.shakeClickNoMsg(ResultPlayAction(this@Holder, item))
                }
                // Answer views are rebuilt on every bind, because recycled holders would otherwise
                // keep answers from an earlier row. The "1、" style numbering is added only when
                // there is more than one answer.
                ll_answers.removeAllViews()
                if (!item.answerFiles.isNullOrEmpty()) {
                    var numbered = (item.answerFiles?.size ?: 0) > 1
                    item.answerFiles?.forEachIndexed { index, answer ->
                        if (answer.isAnswerLatex) {
                            SpanedView(context).also { answerView ->
                                answerView.layoutParams = LinearLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT
                                )
                                // LaTeX answers render through SpanedView, sized by ll_answers'
                                // current measured width.
                                answerView.setContent(
                                    answer, if (numbered) "${index + 1}、" else "",
                                    ll_answers.measuredWidth
                                )
                                ll_answers.addView(answerView)
                            }
                        } else {
                            WebView(context).also {
                                it.layoutParams = LinearLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT
                                )
                                // Other answers are wrapped in a red paragraph and loaded as HTML,
                                // with answerContent inserted unescaped.
                                var html = "<p style='color: #ff483f;'>${
                                    if (numbered) {
                                        "${index + 1}、${answer.answerContent}"
                                    } else answer.answerContent
                                }</p>"
                                it.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
                                ll_answers.addView(it)
                            }
                        }
                    }
                }
                ll_step.removeAllViews()
                // A step containing the mathquill span marker renders through SpanedView with the
                // extra true flag. Any other step, including an empty one, is loaded into a new
                // WebView as HTML.
                if (step.contains(latex)) {
                    SpanedView(context).also { stepView ->
                        stepView.layoutParams = LinearLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                        )
                        stepView.setContent(QTQuestionAnswer().also {
                            it.answerContent = step
                        }, "", ll_step.measuredWidth, true)
                        ll_step.addView(stepView)
                    }
                } else {
                    WebView(context).also {
                        it.layoutParams = LinearLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                        )
                        it.loadDataWithBaseURL(null, step, "text/html", "UTF-8", null)
                        ll_step.addView(it)
                    }
                }
            }
        }
    }
}

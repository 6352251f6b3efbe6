/*
 * Pages a list of sub-questions in a ViewPager, inflating one QTQuestionView per page and tracking
 * live pages in two SparseArrays keyed by position. The private question list is the fallback
 * copy, while a live page's view holds its current question. destroyItem writes that question back
 * before releasing the view, and getQuestions and getQuestionAt read the view first. The last
 * handwriting config is stored so pages built later receive it too. Call release when finished,
 * since it releases every question view still live.
 */
package com.xh.daily.view

import android.app.Activity
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.xh.daily.R
import com.xh.questiontype.QTHWHelper
import com.xh.questiontype.QTQuestionView
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.utils.QTMixedLayoutHelper

class TopicTrainingSonQuestionPagerAdapter(
    questions: List<QTQuestion>,
    private val mixedActivity: Activity?,
    private val mixedQuestionParent: View?
) : PagerAdapter() {
    /**
     * A mutable copy, so replaceQuestion and destroyItem can write questions back without touching
     * the caller's list.
     */
    private val questions = questions.toMutableList()
    private val holders = SparseArray<ViewHolder>()
    private val views = SparseArray<View>()
    private var latestHandWritingConfig: QTHWHelper.HWConfig? = null

    override fun getCount(): Int = questions.size

    override fun isViewFromObject(
        view: View,
        obj: Any
    ): Boolean {
        // Each page's key object is the item view itself, which instantiateItem returns.
        return view == obj
    }

    override fun instantiateItem(
        container: ViewGroup,
        position: Int
    ): Any {
        val itemView = LayoutInflater.from(container.context).inflate(
            R.layout.view_topic_training_son_question,
            container,
            false
        )
        val holder = ViewHolder(itemView.findViewById(R.id.qt_son_question_view))
        val question = questions[position]
        // The mixed layout is applied before the question is assigned and the compact limit after
        // it; replaceQuestion repeats the same order.
        applyMixedLayout(holder.questionView)
        holder.questionView.question = question
        TopicTrainingQuestionScrollHeaderHelper.applyCompactLimit(holder.questionView)
        latestHandWritingConfig?.let { config ->
            holder.questionView.setHWConfig(config)
        }
        holder.questionView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = Unit

            // Clears the stem image and listening click listeners once the question view leaves
            // the window.
            override fun onViewDetachedFromWindow(v: View) {
                if (v is QTQuestionView) {
                    v.setStemImgListener(null)
                    v.setQTListeningClickListener(null)
                }
            }
        })
        container.addView(itemView)
        holders.put(position, holder)
        views.put(position, itemView)
        return itemView
    }

    override fun destroyItem(
        container: ViewGroup,
        position: Int,
        obj: Any
    ) {
        // Falls back to the object returned by instantiateItem when the position has no stored
        // view, for example after release has cleared the arrays.
        val itemView = views[position] ?: obj as? View
        itemView?.let { container.removeView(it) }
        holders[position]?.questionView?.let { questionView ->
            // Keep the question state of the page being destroyed
            if (position in questions.indices) {
                questions[position] = questionView.question
            }
            questionView.release()
        }
        holders.remove(position)
        views.remove(position)
    }

    fun updateHandWritingConfig(config: QTHWHelper.HWConfig?) {
        latestHandWritingConfig = config
        // A null config is still stored, so new pages get no config, but pages already live keep
        // the one they have.
        config ?: return
        for (index in 0 until holders.size()) {
            holders.valueAt(index).questionView.setHWConfig(config)
        }
    }

    /**
     * With three questions and only page 1 live, index 1 comes from its view and indexes 0 and 2
     * from the stored list.
     */
    fun getQuestions(): List<QTQuestion> = questions.indices.map { index ->
        holders[index]?.questionView?.question ?: questions[index]
    }

    fun getActiveQuestionTarget(position: Int): TopicTrainingActiveQuestionTarget? {
        val holder = holders[position] ?: return null
        val question = getQuestionAt(position) ?: return null
        // Returns null unless the page is live; position + 1 is passed as the third argument, so
        // page 0 gives 1.
        return TopicTrainingActiveQuestionTarget(
            holder.questionView,
            question,
            position + 1,
            true,
            null
        )
    }

    fun getQuestionAt(position: Int): QTQuestion? {
        return holders[position]?.questionView?.question ?: questions.getOrNull(position)
    }

    @Throws(Exception::class)
    fun replaceQuestion(
        position: Int,
        question: QTQuestion
    ) {
        // Out-of-range positions are ignored without error.
        if (position !in questions.indices) {
            return
        }
        questions[position] = question
        val holder = holders[position]
        // With no live page for this position, notifyDataSetChanged lets the pager refresh, and
        // the next instantiateItem reads the new question from the stored list.
        if (holder == null) {
            notifyDataSetChanged()
            return
        }
        applyMixedLayout(holder.questionView)
        holder.questionView.question = question
        TopicTrainingQuestionScrollHeaderHelper.applyCompactLimit(holder.questionView)
        latestHandWritingConfig?.let { config ->
            holder.questionView.setHWConfig(config)
        }
    }

    fun release() {
        // Releases each live question view but does not remove it from its container; once the
        // arrays are cleared, a later destroyItem finds no holder to release.
        for (index in 0 until holders.size()) {
            holders.valueAt(index).questionView.release()
        }
        holders.clear()
        views.clear()
    }

    private fun applyMixedLayout(questionView: QTQuestionView) {
        // Mixed mode is skipped unless both the activity and the parent view were supplied.
        val activity = mixedActivity ?: return
        val parent = mixedQuestionParent ?: return
        QTMixedLayoutHelper.applyLandscapePortraitMixedMode(
            activity,
            parent,
            questionView
        )
    }

    private class ViewHolder(
        val questionView: QTQuestionView
    )
}

// Shows one question through the scene that a QTSceneFactory makes for it.
package com.xh.questiontype

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.scene.QTBaseScene
import com.xh.questiontype.scene.QTSceneFactory
import com.zhitongyunle.xh_handwriting.HandWritingView

class QTQuestionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    /**
     * setQuestion sets scene and shownQuestion together, but release clears only scene, so the
     * question getter then returns shownQuestion.
     */
    private var scene: QTBaseScene? = null
    private var shownQuestion: QTQuestion? = null
    /**
     * Kept so that each new question's boards get the last pen settings too.
     */
    private var hwConfig: QTHWHelper.HWConfig? = null

    /**
     * The shown question with the pupil's replies. Setting it shows it through the default
     * factory (QTConfiguration.getSceneFactory()).
     */
    var question: QTQuestion
        get() = scene?.getQuestion() ?: checkNotNull(shownQuestion) { "no question set" }
        set(value) = setQuestion(value, QTConfiguration.getSceneFactory())

    fun setQuestion(question: QTQuestion, factory: QTSceneFactory) {
        // The old scene is released and its views removed first, so only one scene's view is ever
        // a child.
        release()
        val newScene = factory.createScene(question)
        addView(newScene.createView(context, question))
        scene = newScene
        shownQuestion = question
        // Re-applies the saved settings to the new boards, since applyTo reaches only boards that
        // exist when it runs.
        hwConfig?.let { setHWConfig(it) }
    }

    /** Applies the pen settings to every answer board, now and after the next setQuestion. */
    fun setHWConfig(config: QTHWHelper.HWConfig) {
        hwConfig = config
        // The walk covers the whole view tree, nested groups included, so boards deep in the
        // scene's view are reached.
        forEachBoard(this) { config.applyTo(it) }
    }

    fun release() {
        scene?.release()
        scene = null
        removeAllViews()
    }

    /** The stem is plain text here: no image or listening clicks to report. */
    @Suppress("UNUSED_PARAMETER")
    fun setStemImgListener(listener: Any?) {
    }

    @Suppress("UNUSED_PARAMETER")
    fun setQTListeningClickListener(listener: Any?) {
    }

    /** The stem is not a collapsing scroll header here, so its limits do not apply. */
    @Suppress("UNUSED_PARAMETER")
    fun setScrollHeaderLimitHeight(height: Int) {
    }

    @Suppress("UNUSED_PARAMETER")
    fun setScrollHeaderLimitMarginBottom(margin: Int) {
    }

    private fun forEachBoard(view: View, action: (HandWritingView) -> Unit) {
        if (view is HandWritingView) action(view)
        // Both checks run, so a board that is itself a ViewGroup is acted on and its children are
        // searched too.
        if (view is ViewGroup) for (i in 0 until view.childCount) forEachBoard(view.getChildAt(i), action)
    }
}

// Stand-in for the question-type library's QTBaseScene: one question's view and state while it is shown.
package com.xh.questiontype.scene

import android.content.Context
import android.graphics.Bitmap
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTQuestionContent
import com.xh.questiontype.bean.QTQuestionEntity
import com.xh.questiontype.bean.QTResultEntity
import com.xh.questiontype.utils.JsoupBuilderUtils

/** Told when a reply changes (type 258: strokes, 2097154: photos). */
fun interface QTSceneChangeListener {
    fun onChange(question: QTQuestion, type: Int, result: QTResultEntity?)
}

/** The stem, shown as text. */
class QTStemView(context: Context) : TextView(context) {
    /** Told which sub-answer is selected ({"index":n}); the text stem has nothing to highlight. */
    @Suppress("UNUSED_PARAMETER")
    fun load(json: String) {
    }
}

/** Builds the stem as text above the scene's own layout (see createView) and holds the question. */
abstract class QTBaseScene {
    protected lateinit var mContext: Context
    protected lateinit var mQTQuestion: QTQuestion
    protected lateinit var mCurrentQuestionEntity: QTQuestionEntity
    protected lateinit var mQuestionContent: QTQuestionContent
    protected lateinit var mSceneRoot: View
    protected var mStemView: QTStemView? = null

    /** Layout inflated as mSceneRoot; 0 makes it an empty vertical LinearLayout. */
    protected abstract fun layoutId(): Int

    protected abstract fun initView()

    /**
     * Builds the view of [question]: stem, then mSceneRoot filled by initView(), then (while doing)
     * a text box (tag "qt_input_<position>") for each text-input answer of a non-choice question.
     */
    fun createView(context: Context, question: QTQuestion): View {
        mContext = context
        mQTQuestion = question
        mCurrentQuestionEntity = question.qtQuestionEntity
        mQuestionContent = mCurrentQuestionEntity.questionContent
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        mStemView = QTStemView(context).also {
            it.textSize = 20f
            it.text = JsoupBuilderUtils.fromHtml(mQuestionContent.stemContent)
            root.addView(it)
        }
        mSceneRoot = if (layoutId() != 0) {
            LayoutInflater.from(context).inflate(layoutId(), root, false)
        } else {
            LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        }
        root.addView(mSceneRoot)
        initView()
        if (question.sceneType == 1 && mQuestionContent.questionSystemType != 1) addTextInputs(root)
        return root
    }

    private fun addTextInputs(root: LinearLayout) {
        mQuestionContent.answerFileList?.forEachIndexed { position, answer ->
            val result = getResultEntity(position)
            if (answer.inputType != 2 || result == null) return@forEachIndexed
            root.addView(EditText(mContext).apply {
                tag = "qt_input_$position"
                hint = "(${position + 1})"
                setText(result.stuReply)
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                    override fun afterTextChanged(s: Editable?) {
                        result.stuReply = s?.toString() ?: ""
                    }
                })
            })
        }
    }

    /** The question with the pupil's replies (kept up to date by the answer views). */
    open fun getQuestion(): QTQuestion = mQTQuestion

    open fun isEditable(): Boolean = false

    open fun isGeometryEditable(): Boolean = false

    open fun getStuReplyListBitmap(): List<Bitmap?>? = null

    open fun getStuReplyBitmap(index: Int): Bitmap? = null

    /** Selects sub-answer [index]; scenes that show one sub-answer at a time override it. */
    open fun change(qIndex: Int, index: Int) {
    }

    open fun release() {
    }

    /** No listener is set in this app. */
    protected fun getChangeListener(): QTSceneChangeListener? = null

    protected fun hideKeyboard() {
        if (!::mSceneRoot.isInitialized) return
        (mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(mSceneRoot.windowToken, 0)
    }

    protected fun getResultEntity(index: Int): QTResultEntity? = mCurrentQuestionEntity.resultDataSparse?.get(index)

    /** Listening questions carry no audio address in this app's data, so no player is added. */
    @Suppress("UNUSED_PARAMETER")
    protected fun listeningOperation(parent: LinearLayout?) {
    }
}

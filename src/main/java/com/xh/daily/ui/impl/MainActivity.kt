/*
 * Runs the daily-drill practice screen: it shows the presenter's topic in a handwriting question
 * view, proofreads or submits answers, and hosts a web chat panel fed by selected text, the active
 * question's context and cropped screenshots. MainPresenter pushes data into showTopicDetail,
 * which switches between answering mode and a result mode (sceneType 4) that fills the results
 * Adapter. Answers go through handleQuestionAction, then sequential handwriting uploads, then
 * presenter.submitAnswer. Chat messages go through messageBean, an optional image upload chain and
 * dispatchMessageToWeb. initWebView must run before any presenter callback, because jsHelper is
 * lateinit and showTopicDetail uses it.
 */
package com.xh.daily.ui.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xh.daily.R
import com.xh.daily.baseview.BaseActivity
import com.xh.daily.bean.Attachment
import com.xh.daily.bean.MessageBean
import com.xh.daily.bean.QuestionContextBean
import com.xh.daily.bean.SelectionBoundsWithScroll
import com.xh.daily.dialog.FeedbackDialogFragment
import com.xh.daily.helper.WebViewJsHelper
import com.xh.daily.network.AbstractOnApiListener
import com.xh.daily.network.ResourceUploadManager
import com.xh.daily.network.response.AnswerSummaryResponse
import com.xh.daily.network.response.DailyDrillPointsSummaryDTO
import com.xh.daily.network.response.DailyDrillQuestion
import com.xh.daily.network.response.FeedbackConfigItem
import com.xh.daily.network.response.TopicDetailItemResponse
import com.xh.daily.network.request.GroupSubmitQuestion
import com.xh.daily.network.request.GroupSubmitSpec
import com.xh.daily.ui.IMainView
import com.xh.daily.ui.model.CollectedAnswers
import com.xh.daily.ui.model.TopicTrainingAnswerPayloadMapper
import com.xh.daily.ui.model.TopicTrainingCollectedQuestionAnswer
import com.xh.daily.ui.model.TopicTrainingQuestionAction
import com.xh.daily.ui.model.TopicTrainingQuestionFlow
import com.xh.daily.ui.model.TopicTrainingSubmitAnswerRequest
import com.xh.daily.ui.presenter.MainPresenter
import com.xh.daily.util.KeyboardLiftController
import com.xh.daily.util.QuestionContextBuilder
import com.xh.daily.util.TimeUtils
import com.xh.daily.utils.FileManager
import com.xh.daily.utils.showToastShort
import com.xh.daily.utils.toast
import com.xh.daily.view.ContextTipsSelectionView
import com.xh.daily.view.SpanedView
import com.xh.daily.view.TopicTrainingActiveQuestionTarget
import com.xh.daily.view.TopicTrainingDoQuestionView
import com.xh.daily.view.ViewStar
import com.xh.daily.view.tagflowlayout.TagFlowLayout
import com.xh.daily.web.CommonWebView
import com.xh.daily.web.JsWebInterface
import com.xh.dict.common.wrapper.shakeClickNoMsg
import com.xh.handwritingtool.weiget.HandWritingToolView
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTQuestionAnswer
import com.xh.questiontype.bean.QTResultEntity
import com.xh.questiontype.ext.ViewExt.gone
import com.xh.questiontype.ext.ViewExt.visible
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil
import com.xh.xhcore.common.base.XhBaseApplication
import com.xh.xhcore.common.util.MMKVUtil
import com.zhitongyunle.xh_handwriting.utils.Utils

import java.util.Date

import org.json.JSONObject

/**
 * Implements IMainView so MainPresenter can push topic details, points, feedback options and
 * navigation back into the screen. The presenter comes from initPresenter and the layout from
 * getLayoutResId. Both are supplied to BaseActivity through these overrides.
 */
class MainActivity : BaseActivity<IMainView, MainPresenter>(), IMainView {

    /**
     * Handed to KeyboardLiftController as its restore delay, in milliseconds.
     */
    private val KEYBOARD_RESTORE_DELAY_MS = 100L

    private val KEYBOARD_INPUT_VISIBLE_GAP_DP = 16

    private val KEYBOARD_HIDE_LAUNCH_TIMEOUT_MS = 100L

    private val TAG = "MainActivity"

    /**
     * Set true in submitCollectedAnswer just before any handwriting upload or submit request
     * starts. While it is true, handleQuestionAction ignores taps. Within this class it is cleared
     * only when a handwriting upload fails. It is public and mutable, so code outside this class
     * can also reset it.
     */
    var isSubmittingQuestion = false
    /**
     * Passed unchanged as the questionType of every GroupSubmitSpec. Nothing in this class
     * reassigns it.
     */
    private var currentQuestionType = "example"
    /**
     * Answer summaries keyed by question id, written only by cacheLocalAnswer during proofreading.
     * An existing entry is copied, so fields other than the answer and the note are kept.
     */
    private val localAnswerCache = mutableMapOf<String, AnswerSummaryResponse>()

    /**
     * Text the user picked from the web page through the "问AI" popup. Null or empty means nothing
     * is picked. When set, messageBean appends it in quotes to the outgoing question, and
     * dispatchMessageToWeb resets it to "".
     */
    private var receiveText :String? = null
    /**
     * Assigned in initWebView. Any use before initView has run throws, which is why the
     * global-layout callback and showTopicDetail depend on initWebView running first.
     */
    private lateinit var jsHelper:WebViewJsHelper

    /**
     * Tracks the last state reported by the keyboard lift callbacks: true after the keyboard is
     * shown, false after it is hidden.
     */
    private var wasKeyboardVisible = false
    /**
     * Set to the window content view near the end of initView. hideKeyboard moves focus here, and
     * initKeyboardLiftController does nothing while it is still null.
     */
    private var rootView: View? = null
    /**
     * Crop overlay, created once by startContextTipsSelection and then reused by toggling its
     * visibility.
     */
    private var contextTipsSelectionView: ContextTipsSelectionView? = null
    /**
     * Path of the most recently added or remaining image. currentImageAttachments falls back to it
     * only when imageAttachmentPaths is empty and hasImageAttachment is true.
     */
    private var curImagePath: String = ""
    /**
     * Ordered image paths attached to the next chat message. Duplicates are never added, and the
     * list size is capped by MAX_IMAGE_ATTACHMENTS in addImageAttachment.
     */
    private var imageAttachmentPaths = mutableListOf<String>()
    /**
     * Scene tag sent with a chat message. addImageAttachment sets it ("1" by default), and it is
     * cleared whenever the attachments are cleared or the last one is removed.
     */
    private var messageScene: String = ""
    /**
     * Marker substring used to decide whether hint text holds embedded LaTeX markup. Text
     * containing it goes to a SpanedView; any other text goes to a plain WebView.
     */
    private val latex = "span class=\"mathquill-embedded-latex\""
    private var keyboardLiftController: KeyboardLiftController? = null

    /**
     * Handles only ACTION_DOWN, and does so before any child sees the event, so the keyboard hides
     * even when the touched child consumes the gesture. The event is always passed on unchanged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            hideKeyboardWhenTouchOutsideInput(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Clear focus and hide the keyboard
     */
    private fun hideKeyboard() {
        // Focus moves to the content root so no input keeps it. The window token comes from the
        // question input whichever EditText was focused, because all views in the window share one
        // token.
        currentFocus?.clearFocus()
        rootView?.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.et_input_question).windowToken, 0)
    }

    /**
     * Acts only when an EditText has focus. Touches on the send button are let through so the send
     * handler can read the text before it clears focus itself. Bounds are raw screen coordinates
     * and inclusive. For an input at (100,500) sized 400x60, a touch at (500,560) keeps the
     * keyboard open, while a touch at (501,560) hides it.
     */
    private fun hideKeyboardWhenTouchOutsideInput(event: MotionEvent) {
        val focusedInput = currentFocus as? EditText ?: return
        val sendButton = findViewById<ImageView>(R.id.btn_send_question)
        if (sendButton != null && isTouchInsideView(event, sendButton)) {
            return
        }

        val location = IntArray(2)
        focusedInput.getLocationOnScreen(location)
        val left = location[0]
        val top = location[1]
        val right = left + focusedInput.width
        val bottom = top + focusedInput.height
        val rawX = event.rawX.toInt()
        val rawY = event.rawY.toInt()

        if (rawX in left..right && rawY in top..bottom) {
            return
        }
        hideKeyboard()
    }

    /**
     * Returns false for a null, hidden or not-yet-measured view, so a send button that has not
     * been laid out never swallows the outside-touch check.
     */
    private fun isTouchInsideView(event: MotionEvent, view: View?): Boolean {
        if (view == null || view.visibility != View.VISIBLE || view.width <= 0 || view.height <= 0) {
            return false
        }
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val left = location[0]
        val top = location[1]
        val right = left + view.width
        val bottom = top + view.height
        val rawX = event.rawX.toInt()
        val rawY = event.rawY.toInt()
        return rawX in left..right && rawY in top..bottom
    }

    /**
     * Needs rootView, so initView calls it only after rootView is assigned, and start() is called
     * after it. The first lambda receives the keyboard height in pixels; the second runs after the
     * keyboard is hidden. The soft input mode is applied right away, before the controller starts.
     */
    private fun initKeyboardLiftController() {
        val root = rootView ?: return
        keyboardLiftController = KeyboardLiftController(
            this,
            root,
            R.id.root_main,
            KEYBOARD_RESTORE_DELAY_MS,
            { keyboardHeight ->
                prepareLayoutForKeyboardVisible(keyboardHeight)
            },
            {
                restoreLayoutAfterKeyboardHidden()
            }
        ).also {
            it.applySoftInputMode()
        }
    }

    /**
     * Grows a spacer view by the keyboard height so the content above it is pushed clear of the
     * keyboard. view1 is used while the question input has focus, and view2 for any other input.
     * Reassigning layoutParams is what makes the new height take effect.
     */
    private fun prepareLayoutForKeyboardVisible(keyboardHeight: Int) {
        wasKeyboardVisible = true
        if (findViewById<EditText>(R.id.et_input_question).isFocused) {
            findViewById<View>(R.id.view1).apply {
                layoutParams = layoutParams.apply {
                    height = keyboardHeight
                }
            }
        } else {
            findViewById<View>(R.id.view2).apply {
                layoutParams = layoutParams.apply {
                    height = keyboardHeight
                }
            }
        }
    }

    /**
     * Resets both spacers to zero whichever one was grown, so a focus change while the keyboard
     * was up cannot leave a stale gap.
     */
    private fun restoreLayoutAfterKeyboardHidden() {
        wasKeyboardVisible = false
        findViewById<View>(R.id.view1).apply {
            layoutParams = layoutParams.apply {
                height = 0
            }
        }
        findViewById<View>(R.id.view2).apply {
            layoutParams = layoutParams.apply {
                height = 0
            }
        }
    }

    override fun onDestroy() {
        // The controller is stopped before the activity is torn down, so its callbacks no longer
        // touch views of a destroyed window.
        keyboardLiftController?.stop()
        super.onDestroy()
    }

    override fun initPresenter(): MainPresenter {
        return MainPresenter()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        addTopMargin(findViewById(R.id.root_head))
        addTopMargin(findViewById(R.id.ll_head))
        addTopMargin(findViewById(R.id.ll_back))
        addTopMargin(findViewById(R.id.fl_draft_root))
        addTopMargin(findViewById(R.id.ll_webview))
        addTopMargin(findViewById(R.id.layout_question_toolbar))
        addTopMargin(findViewById(R.id.layout_question_stage))

        TextViewAdaptationUtil.setIsNewVersion(true)
        // Intent extras override presenter defaults; a missing SUBJECTID keeps the presenter's
        // current value. A null questionId means the daily flow; a non-null one means a single
        // question opened for a result, which changes how the back and end buttons finish.
        presenter.subjectId = intent.getIntExtra("SUBJECTID", presenter.subjectId)
        presenter.questionId = intent.getStringExtra("questionId")
        presenter.date = intent.getStringExtra("date")
        findViewById<LinearLayout>(R.id.ll_feedback).shakeClickNoMsg {
            showFeedbackDialog()
        }
        // In the daily flow, back just finishes. With a questionId, RESULT_OK is returned only
        // when the result panel is visible, that is, when a result is being shown.
        findViewById<ImageView>(R.id.btn_back).shakeClickNoMsg {
            if (presenter.questionId.isNullOrEmpty()) {
                onBackPressed()
            } else {
                if (findViewById<LinearLayout>(R.id.ll_result).visibility == View.VISIBLE) {
                    setResult(RESULT_OK)
                } else {
                    setResult(RESULT_CANCELED)
                }
                finish()
            }
        }
        // History opens on top, and this screen finishes only when the presenter reports no
        // unfinished questions.
        findViewById<LinearLayout>(R.id.ll_history).shakeClickNoMsg {
            val intent = Intent(this, HistoryActivity::class.java)
            intent.putExtra("SUBJECT", presenter.subjectId)
            startActivity(intent)
            if (!presenter.hasUnfinish()) {
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_submit).shakeClickNoMsg {
            handleQuestionAction()
        }
        // The question view receives the shared handwriting toolbar. Every later tool config
        // change is forwarded to it, so pen settings apply to whatever question is rendered.
        findViewById<TopicTrainingDoQuestionView>(R.id.topic_training_question_view)
            .bindHandWritingTool(findViewById(R.id.hand_writing_tool_view))
        // 监听工具配置变更
        findViewById<HandWritingToolView>(R.id.hand_writing_tool_view)
            .registerToolConfigChangeObserver { config ->
                findViewById<TopicTrainingDoQuestionView>(R.id.topic_training_question_view)
                    .onHandWritingToolConfigChanged(config)
            }
        // The exercise area is 800 scaled by the text adaptation ratio. For example, a ratio of
        // 1.5 gives 1200 px and a ratio of 1.0 gives 800 px.
        findViewById<FrameLayout>(R.id.layout_exercise_content).layoutParams =
            findViewById<FrameLayout>(R.id.layout_exercise_content).layoutParams.apply {
                width = (800 * TextViewAdaptationUtil.getAdaptationRadio()).toInt()
            }
        // Opens the chat panel by hiding the result and header panels. iv_fullscreen reverses
        // this.
        findViewById<TextView>(R.id.tv_xiaohai).shakeClickNoMsg {
            findViewById<LinearLayout>(R.id.ll_webview).visible()
            findViewById<LinearLayout>(R.id.ll_result).gone()
            findViewById<LinearLayout>(R.id.ll_head).gone()
        }
        // Enters crop mode. The icon stays selected until the overlay confirms or cancels, and the
        // chat panel is shown so the cropped image can be sent there.
        findViewById<ImageView>(R.id.iv_crop).shakeClickNoMsg {
            "进入选框模式，请在图片上拖拽框选".toast()
            findViewById<ImageView>(R.id.iv_crop).isSelected = true
            startContextTipsSelection()
            findViewById<LinearLayout>(R.id.ll_webview).visible()
            findViewById<LinearLayout>(R.id.ll_result).gone()
            findViewById<LinearLayout>(R.id.ll_head).gone()
        }
        // Each pick button sends its current label as the question text. The labels themselves are
        // set by updatePickButtons.
        findViewById<TextView>(R.id.tv_pick_bt1).shakeClickNoMsg {
            pickButtonClick(findViewById<TextView>(R.id.tv_pick_bt1).text.toString())
        }
        findViewById<TextView>(R.id.tv_pick_bt2).shakeClickNoMsg {
            pickButtonClick(findViewById<TextView>(R.id.tv_pick_bt2).text.toString())
        }
        findViewById<TextView>(R.id.tv_pick_bt3).shakeClickNoMsg {
            pickButtonClick(findViewById<TextView>(R.id.tv_pick_bt3).text.toString())
        }
        // Closing the pick card clears receiveText and the preview text. updatePickButtons then
        // hides the strip if no image is attached.
        findViewById<ImageView>(R.id.iv_close_pick).shakeClickNoMsg {
            findViewById<ConstraintLayout>(R.id.cl_pick_main).visibility = View.GONE
            receiveText = ""
            findViewById<TextView>(R.id.tv_pick_text).text = ""
            updatePickButtons()
        }
        findViewById<TextView>(R.id.tv_next_question).shakeClickNoMsg {
            // The label decides the action: "下一题" moves to the next question, and any other label
            // (set to "练习跳过习题" in showTopicDetail) calls doUnfinish.
            if ("下一题" == findViewById<TextView>(R.id.tv_next_question).text.toString()) {
                presenter.next()
            } else {
                presenter.doUnfinish()
            }
        }
        findViewById<TextView>(R.id.tv_next).shakeClickNoMsg {
            presenter.next()
        }
        findViewById<TextView>(R.id.tv_continue).shakeClickNoMsg {
            // Both the "重做" and "继续答题" labels reopen the current question through current(true).
            // Any other label does nothing.
            if ("重做" == findViewById<TextView>(R.id.tv_continue).text.toString()) {
                presenter.current(true)
            } else if ("继续答题" == findViewById<TextView>(R.id.tv_continue).text.toString()) {
                presenter.current(true)
            }
        }
        findViewById<TextView>(R.id.tv_end_work).shakeClickNoMsg {
            // The daily flow moves on to history. A single-question launch returns RESULT_OK to
            // the caller.
            if (presenter.questionId.isNullOrEmpty()) {
                toNext()
            } else {
                setResult(RESULT_OK)
                finish()
            }
        }
        // The draft pad has its own toolbar, independent of the answer toolbar bound above.
        findViewById<HandWritingToolView>(R.id.hand_writing_tool_view2).setHandWritingView(findViewById(R.id.hv_draft))
        findViewById<TextView>(R.id.tv_draft).shakeClickNoMsg {
            findViewById<FrameLayout>(R.id.fl_draft_root).visible()
        }
        findViewById<ImageView>(R.id.iv_draft_close).shakeClickNoMsg {
            findViewById<FrameLayout>(R.id.fl_draft_root).gone()
        }

        // The result list uses a vertical layout with fixed size and no item animator, so setDatas
        // redraws rows without animation. The adapter is created lazily on first access here.
        findViewById<RecyclerView>(R.id.rcv_results).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rcv_results).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rcv_results).itemAnimator = null
        findViewById<RecyclerView>(R.id.rcv_results).adapter = adapter

        // The WebView and jsHelper are set up before the points request and before any presenter
        // callback arrives, because showTopicDetail calls jsHelper.
        initWebView()
        presenter.getPoints()

        // 初始化根布局引用
        rootView = findViewById(android.R.id.content)
        initKeyboardLiftController()
        keyboardLiftController?.start()
    }

    /**
     * Builds a chat message with the button label as the question and sends it. Quoted pick text
     * and attachments are added by messageBean.
     */
    private fun pickButtonClick(message : String) {

        val messageBean = messageBean(message)
        if (messageBean != null) {
            sendMessage(messageBean)
        } else {
            "数据错误".toast()
        }
    }

    /**
     * Question id, content and answer stay empty strings when no question is active or the active
     * one has no source item. If receiveText is "x=2" and the question is "解释这句话", the content
     * becomes 解释这句话"x=2". The attachments are a fresh mutable copy, so uploadAt can replace them
     * on this message alone.
     */
    private fun messageBean(question: String): MessageBean? {

        var id = ""
        var content = ""
        var answer = ""

        val questionContext = getCurrentQuestionContext()
        if (questionContext != null) {
            id = questionContext.question_id
            content = questionContext.question_content
            answer = questionContext.question_answer
        }

        val receive = receiveText
        var messageContent = if (receive.isNullOrEmpty()) {
            question
        } else {
            question + "\"" + receive + "\""
        }

        return MessageBean(
            "human",
            messageContent,
            currentImageAttachments().toMutableList(),
                TimeUtils.format(Date(), "yyyy-MM-dd HH:mm:ss"),
            2,
            id,
            content,
            answer,
            messageScene
        )
    }

    private fun sendMessage(message: MessageBean) {
        // A URL that does not start with "http" marks a local file. If any such file is present,
        // every attachment first goes through the upload chain, and the message is dispatched only
        // when that chain succeeds. On failure nothing is dispatched and the input, previews and
        // pick text stay as they were.
        val localAttachment = message.attachments.firstOrNull { !it.url.startsWith("http") }
        if (localAttachment != null) {
            uploadImageAttachments(message) { success ->
                if (success) {
                    dispatchMessageToWeb(message)
                }
            }
            return
        }
        dispatchMessageToWeb(message)
    }

    private fun dispatchMessageToWeb(message: MessageBean) {
        // The JSON is Base64-encoded with NO_WRAP, so quotes and newlines in it cannot end the
        // single-quoted JavaScript literal. The script is loaded as a javascript: URL and also
        // passed to the auto-track helper.
        val json = Gson().toJson(message)
        val base64 = Base64.encodeToString(json.toByteArray(Charsets.UTF_8),Base64.NO_WRAP)
        val script = "javascript:sendMessage('$base64')"

        findViewById<CommonWebView>(R.id.web_view).loadUrl(script)
        SensorsDataAutoTrackHelper.loadUrl2(findViewById<CommonWebView>(R.id.web_view), script)

        // After dispatch, the input, image previews, pick text, pick card and keyboard are all
        // reset so the next message starts empty.
        findViewById<EditText>(R.id.et_input_question).text?.clear()
        resetImagePreview()
        findViewById<TextView>(R.id.tv_pick_text).text = ""

        receiveText = ""
        findViewById<ConstraintLayout>(R.id.cl_pick_main).visibility = View.GONE
        updatePickButtons()
        // 发送后隐藏键盘
        hideKeyboard()
    }

    /**
     * Clears the preview strip and its views. setImageAttachment(false) empties the path list, and
     * then both the current path and the scene are reset.
     */
    private fun resetImagePreview() {
        findViewById<HorizontalScrollView>(R.id.fl_image_preview).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_image_preview_list).removeAllViews()
        setImageAttachment(false)
        curImagePath = ""
        messageScene = ""
    }

    private var hasImageAttachment = false
    /**
     * Public setter. Passing false also empties the path list and the scene.
     * syncImageAttachmentInputState then recomputes hasImageAttachment from the list, so passing
     * true while the list is empty still ends with the flag false.
     */
    fun setImageAttachment(hasImage: Boolean) {
        hasImageAttachment = hasImage
        if (!hasImage) {
            imageAttachmentPaths.clear()
            messageScene = ""
        }
        syncImageAttachmentInputState()
        updatePickButtons()
    }


    /**
     * Shows a progress indicator, then walks the attachments one at a time from index 0 through
     * uploadAt. uploadAt hides the progress and collects the uploaded copies in the fresh list.
     */
    private fun uploadImageAttachments(message: MessageBean, onComplete: (Boolean) -> Unit) {
        val attachments = message.attachments
        val uploadedAttachments = mutableListOf<Attachment>()
        showProgress("")
        uploadAt(attachments, this, message, uploadedAttachments, onComplete, 0)
    }


    /**
     * Returns null when no question is active or the active target has no source item. Otherwise
     * it builds the context against the presenter's current question list, or an empty list when
     * there is none.
     */
    fun getCurrentQuestionContext(): QuestionContextBean? {
        val targetQuestion = findViewById<TopicTrainingDoQuestionView>(R.id.topic_training_question_view)
            .getActiveQuestionTarget()
            ?.sourceItem
            ?: return null
        return QuestionContextBuilder.build(targetQuestion, presenter.current?.questions ?: emptyList())
    }

    /**
     * Precedence: the explicit path list first, then curImagePath when the flag is set and the
     * path is not blank, otherwise nothing. Each path is wrapped as an "image" attachment.
     */
    private fun currentImageAttachments(): List<Attachment> {
        val paths = if (imageAttachmentPaths.isNotEmpty()) {
            imageAttachmentPaths
        } else if (hasImageAttachment && curImagePath.isNotBlank()) {
            listOf(curImagePath)
        } else {
            emptyList()
        }
        return paths.map { Attachment(it, "image") }
    }

    /**
     * The overlay is created once, fills root_main and is kept in contextTipsSelectionView. Later
     * calls only show it and bring it to the front. Confirming captures the dragged rectangle;
     * cancelling hides the overlay. Both clear the crop icon's selected state.
     */
    fun startContextTipsSelection() {
        val root = findViewById<FrameLayout>(R.id.root_main) ?: return
        val overlay = contextTipsSelectionView
        if (overlay == null) {
            ContextTipsSelectionView(this).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                onConfirmSelection = { bounds ->
                    captureContextTipsSelection(bounds)
                    this@MainActivity.findViewById<ImageView>(R.id.iv_crop).isSelected = false
                }
                onCancelSelection = {
                    visibility = View.GONE
                    this@MainActivity.findViewById<ImageView>(R.id.iv_crop).isSelected = false
                }
                contextTipsSelectionView = this
                root.addView(this)
            }
        } else {
            overlay.visibility = View.VISIBLE
            overlay.bringToFront()
        }
    }

    private fun captureContextTipsSelection(selection: Rect) {
        val root = findViewById<FrameLayout>(R.id.root_main) ?: return
        val overlay = contextTipsSelectionView ?: return
        // The overlay is hidden first, and the capture is posted, so the bitmap is drawn after
        // this frame and does not include the overlay.
        overlay.visibility = View.GONE

        // 等 ContextTipsSelectionView 消失并完成本帧绘制，再生成截图。
        root.post {
            val source = captureViewBitmap(root) ?: return@post
            // The selection is clamped to the bitmap. A rectangle (-20,50,300,40) becomes
            // (0,50,300,40); its height is -10, so it is discarded and the source bitmap is
            // recycled.
            val left = selection.left.coerceIn(0, source.width)
            val top = selection.top.coerceIn(0, source.height)
            val right = selection.right.coerceIn(0, source.width)
            val bottom = selection.bottom.coerceIn(0, source.height)
            val cropRect = Rect(left, top, right, bottom)
            if (cropRect.width() <= 0 || cropRect.height() <= 0) {
                source.recycle()
                return@post
            }

            val cropped = Bitmap.createBitmap(
                source,
                cropRect.left,
                cropRect.top,
                cropRect.width(),
                cropRect.height()
            )
            // The full-window bitmap is recycled once the crop exists. The crop itself is recycled
            // after the presenter saves it, so only the saved file path is kept.
            source.recycle()
            val imagePath = presenter.saveContextTipsScreenshot(this, cropped)
            cropped.recycle()

            // A null or blank path means saving failed. A toast is shown and nothing is attached.
            if (imagePath.isNullOrBlank()) {
                Toast.makeText(this, "截图失败", Toast.LENGTH_SHORT).show()
                return@post
            }
            addImageAttachment(imagePath)
        }
    }

    /**
     * Returns true only when the path is accepted. With MAX_IMAGE_ATTACHMENTS at 1, a second
     * distinct path is rejected with a hint, but the same path again is accepted without
     * duplicating it. A blank scene keeps the previous messageScene.
     */
    fun addImageAttachment(imagePath: String, scene: String = "1"): Boolean {
        if (imagePath.isBlank()) return false
        if (imagePath !in imageAttachmentPaths && imageAttachmentPaths.size >= MAX_IMAGE_ATTACHMENTS) {
            getString(R.string.ai_chat_max_attachment_hint, MAX_IMAGE_ATTACHMENTS).toast()
            return false
        }
        if (imagePath !in imageAttachmentPaths) {
            imageAttachmentPaths.add(imagePath)
        }
        curImagePath = imagePath
        hasImageAttachment = true
        if (scene.isNotBlank()) {
            messageScene = scene
        }
        refreshImagePreview()
        updatePickButtons()
        return true
    }

    /**
     * Builds one preview tile: a 57x76 dp center-cropped thumbnail inside a container 10 dp wider
     * and 8 dp taller. That leaves room for a 20 dp close button pinned top-end over the
     * thumbnail's 8 dp top margin. The full image file is decoded on the calling thread.
     */
    private fun createImagePreviewItem(imagePath: String): View {
        val imageWidth = dp(57)
        val imageHeight = dp(76)
        val closeSize = dp(20)
        val container = FrameLayout(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                imageWidth + dp(10),
                imageHeight + dp(8)
            ).apply {
                marginEnd = dp(8)
            }
        }
        val imageView = ImageView(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                imageWidth,
                imageHeight
            ).apply {
                topMargin = dp(8)
            }
            scaleType = ImageView.ScaleType.CENTER_CROP
            background = ContextCompat.getDrawable(context, R.drawable.bg_knowledge_item)
            setImageBitmap(BitmapFactory.decodeFile(imagePath))
        }
        val closeView = ImageView(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                closeSize,
                closeSize
            ).apply {
                gravity = Gravity.END or Gravity.TOP
            }
            background = ContextCompat.getDrawable(context, R.drawable.circle_shape)
            backgroundTintList = ColorStateList.valueOf(Color.parseColor("#80000000"))
            setPadding(dp(2), dp(2), dp(2), dp(2))
            setImageResource(R.mipmap.icon_close)
            contentDescription = "删除图片"
            // The close button removes the path this tile was built for. refreshImagePreview then
            // rebuilds every tile.
            setOnClickListener {
                removeImageAttachment(imagePath)
            }
        }
        container.addView(imageView)
        container.addView(closeView)
        return container
    }

    private fun removeImageAttachment(imagePath: String) {
        // Does nothing when the path is not in the list. Otherwise curImagePath falls back to the
        // last remaining path, or "" when none is left, and the scene is cleared with the last
        // image.
        if (!imageAttachmentPaths.remove(imagePath)) return
        curImagePath = imageAttachmentPaths.lastOrNull().orEmpty()
        if (imageAttachmentPaths.isEmpty()) {
            hasImageAttachment = false
            messageScene = ""
        }
        refreshImagePreview()
        updatePickButtons()
    }

    /**
     * Three label sets exist: text and image, text only, and image only. With neither, the strip
     * is hidden and the labels keep their last values. Pick presence is read from tv_pick_text,
     * which holds the shortened form of receiveText.
     */
    private fun updatePickButtons() {
        val pickText = findViewById<TextView>(R.id.tv_pick_text).text ?: ""
        val sv_buttons = findViewById<HorizontalScrollView>(R.id.sv_buttons)
        val hasPickedText = pickText.isNotEmpty()
        sv_buttons?.visibility = if (hasPickedText || hasImageAttachment) {
            View.VISIBLE
        } else {
            View.GONE
        }
        if (hasPickedText && hasImageAttachment) {
            findViewById<TextView>(R.id.tv_pick_bt1).text = "结合图片解释"
            findViewById<TextView>(R.id.tv_pick_bt2).text = "梳理解题思路"
            findViewById<TextView>(R.id.tv_pick_bt3).text = "找关键条件"
        } else if (hasPickedText && !hasImageAttachment) {
            findViewById<TextView>(R.id.tv_pick_bt1).text = "解释这句话"
            findViewById<TextView>(R.id.tv_pick_bt2).text = "举例帮我理解"
            findViewById<TextView>(R.id.tv_pick_bt3).text = "相关知识点"
        } else if (hasImageAttachment && pickText.isEmpty()) {
            findViewById<TextView>(R.id.tv_pick_bt1).text = "讲解这张图"
            findViewById<TextView>(R.id.tv_pick_bt2).text = "提取题目条件"
            findViewById<TextView>(R.id.tv_pick_bt3).text = "给我解题思路"
        }
    }

    private fun refreshImagePreview() {
        // Tiles are rebuilt from scratch in list order. After layout, the strip scrolls fully
        // right so the newest image is visible.
        findViewById<LinearLayout>(R.id.ll_image_preview_list).removeAllViews()
        imageAttachmentPaths.forEach { imagePath ->
            findViewById<LinearLayout>(R.id.ll_image_preview_list).addView(createImagePreviewItem(imagePath))
        }
        syncImageAttachmentInputState()
        if (imageAttachmentPaths.isNotEmpty()) {
            findViewById<HorizontalScrollView>(R.id.fl_image_preview)?.post {
                findViewById<HorizontalScrollView>(R.id.fl_image_preview)?.fullScroll(View.FOCUS_RIGHT)
            }
        }
    }

    private fun syncImageAttachmentInputState() {
        // Derives the flag from the list, so the flag and the preview visibility can never
        // disagree with the path list.
        hasImageAttachment = imageAttachmentPaths.isNotEmpty()
        findViewById<HorizontalScrollView>(R.id.fl_image_preview)?.visibility = if (hasImageAttachment) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Returns null for a view that has not been measured, since a zero-size bitmap cannot be
     * created. Otherwise it draws the whole view into a new ARGB_8888 bitmap, which the caller
     * owns and must recycle.
     */
    private fun captureViewBitmap(view: View): Bitmap? {
        if (view.width <= 0 || view.height <= 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    override fun onBackPressed() {
        // Finishes without setting a result code. The back button also routes here in the daily
        // flow.
        finish()
    }

    private fun initWebView() {
        // One-shot listener: it removes itself on the first layout. It re-injects the selection
        // script 500 ms later, because the immediate injection below runs before the page address
        // is loaded. It also asks the page for the chat list of the current catalog, or "global".
        findViewById<CommonWebView>(R.id.web_view).viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<CommonWebView>(R.id.web_view).viewTreeObserver.removeOnGlobalLayoutListener(this)
                findViewById<CommonWebView>(R.id.web_view).postDelayed({
                    evaluateJavascript()
                }, 500)
                jsHelper.callGetChatList(presenter.current?.catalogId ?: "global")
            }
        })


        // JavaScript and DOM storage are required by the chat page and by the injected selection
        // helpers.
        findViewById<CommonWebView>(R.id.web_view).settings.javaScriptEnabled = true
        findViewById<CommonWebView>(R.id.web_view).settings.domStorageEnabled = true
        findViewById<CommonWebView>(R.id.web_view).settings.allowFileAccess = true
        evaluateJavascript()
        findViewById<CommonWebView>(R.id.web_view).setBackgroundColor(android.graphics.Color.TRANSPARENT);
        // Two bridges are exposed: "webView" and "AndroidBridge". AndroidBridge methods are
        // invoked on a WebView background thread, so each one hops to the UI thread before
        // touching views.
        findViewById<CommonWebView>(R.id.web_view).addJavascriptInterface(JsWebInterface(), "webView")

        // 添加JavaScript接口用于交互
        findViewById<CommonWebView>(R.id.web_view).addJavascriptInterface(object : Any() {
            // JavaScript调用此方法通知Android隐藏按钮
            @JavascriptInterface
            fun hideSelectionPopup() {
                runOnUiThread {
                    Log.d(TAG, "收到JS通知：隐藏选择弹窗")
                    hideSelectionPopupView()
                }
            }

            // JavaScript调用此方法更新按钮位置
            @JavascriptInterface
            fun onSelectionChanged(selectedText: String, boundsJson: String) {
                runOnUiThread {
                    Log.d(TAG, "选区变化: text='$selectedText', bounds=$boundsJson")
                    if (selectedText.isNotEmpty()) {
                        updateSelectionPopup(selectedText, boundsJson)
                    }
                }
            }
        }, "AndroidBridge")

        // jsHelper wraps the same WebView, so it is usable as soon as this assignment runs.
        jsHelper = WebViewJsHelper(findViewById<CommonWebView>(R.id.web_view))

        // Production and test environments load different page addresses, and each load is also
        // reported to the auto-track helper.
        if (XhBaseApplication.getXhBaseApplication().isCPVDEnvironmentProduction()) {
            findViewById<CommonWebView>(R.id.web_view).loadUrl("https://tutor.example")
            SensorsDataAutoTrackHelper.loadUrl2(findViewById<CommonWebView>(R.id.web_view), "https://tutor.example")
        } else {
            findViewById<CommonWebView>(R.id.web_view).loadUrl("http://tutor-test.example/#/")
            SensorsDataAutoTrackHelper.loadUrl2(findViewById<CommonWebView>(R.id.web_view), "http://tutor-test.example/#/")
        }
        
        // 监听WebView文本选择事件 - 使用不会拦截系统事件传递的方式
        findViewById<CommonWebView>(R.id.web_view).setOnLongClickListener {
            Log.d(TAG, "WebView长按事件触发")
            // 不消费事件,让系统事件正常传递
            // 延迟获取选中文本
            Handler(Looper.getMainLooper()).postDelayed({
                Log.d(TAG, "延迟300ms后检查选中文本")
                checkAndShowSelectionPopup()
            }, 300)
            false
        }

        findViewById<ImageView>(R.id.btn_send_question).shakeClickNoMsg {
            // Sending needs typed text, an image or picked text. With no typed text a default
            // prompt is used: "解释一下" for pick plus image, "解释这句话" for pick only, and "讲解这张图" for
            // image only. The field is cleared before the message is built, which is fine because
            // the text was already read into a local.
            var text = findViewById<EditText>(R.id.et_input_question).text.toString()
            val pickText = receiveText?:""
            if (text.isEmpty() && !hasImageAttachment && pickText.isEmpty()) {
                "请输入问题".showToastShort()
            } else {
                findViewById<EditText>(R.id.et_input_question).setText("")
                findViewById<EditText>(R.id.et_input_question).clearFocus()
                if (text.isEmpty()) {
                    text = if (pickText.isNotEmpty() && hasImageAttachment) {
                        "解释一下"
                    } else if (pickText.isNotEmpty()) {
                        "解释这句话"
                    } else {
                        "讲解这张图"
                    }
                }

                val messageBean = messageBean(text)
                if (messageBean != null) {
                    sendMessage(messageBean)
                } else {
                    "数据错误".toast()
                }
            }
        }


        findViewById<ImageView>(R.id.iv_fullscreen).shakeClickNoMsg {
            // Leaves the chat panel and restores the result and header panels.
            findViewById<LinearLayout>(R.id.ll_webview).gone()
            findViewById<LinearLayout>(R.id.ll_result).visible()
            findViewById<LinearLayout>(R.id.ll_head).visible()
        }
    }

    /**
     * 检查并显示选择弹窗
     */
    private fun checkAndShowSelectionPopup() {
        Log.d(TAG, "checkAndShowSelectionPopup 被调用")
        // The callback gets a JSON-encoded value: "null" when nothing is returned and "\"\"" for
        // an empty string. Removing every quote also removes quotes inside the selected text
        // itself.
        findViewById<CommonWebView>(R.id.web_view)?.evaluateJavascript("window.getSelectedText()") { result ->
            Log.d(TAG, "JavaScript返回: '$result'")
            if (result != null && result.isNotEmpty() && result != "null" && result != "\"\"") {
                val cleanResult = result.replace("\"", "")
                Log.d(TAG, "检测到选中文本: $cleanResult")
                showSelectionPopup(cleanResult)
            } else {
                Log.d(TAG, "没有选中文本或文本为空")
                hideSelectionPopupView()
            }
        }
    }

    /**
     * 显示选择弹窗
     */
    private fun showSelectionPopup(selectedText: String) {
        // Only one popup exists at a time, so a second long press while it is shown does nothing.
        if (isSelectionPopupVisible) {
            Log.d(TAG, "弹窗已显示，跳过")
            return
        }

        Log.d(TAG, "开始创建'问AI'按钮，文本: $selectedText")

        // 创建弹窗View
        val popupView = TextView(this).apply {
            text = "问AI"
            textSize = 18f
            setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_query_ai, 0, 0, 0)
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER  // 设置文本横向纵向都居中
            setBackgroundResource(R.drawable.bg_variant_answer_card)
            setPadding(
                resources.getDimensionPixelSize(R.dimen.dp_16),  // left
                resources.getDimensionPixelSize(R.dimen.dp_10),  // top
                resources.getDimensionPixelSize(R.dimen.dp_16),  // right
                resources.getDimensionPixelSize(R.dimen.dp_10)   // bottom
            )
            isClickable = true
            isFocusable = true
            elevation = 8f  // 添加阴影效果

            // 设置点击事件
            setOnClickListener {
                // Tapping passes the selected text to receiveText, which shows it in the pick
                // card, and then removes the popup.
                receiveText(selectedText.replace("\"", ""))
                // 隐藏弹窗
                hideSelectionPopupView()
            }
        }

        // The popup starts at a -10000 offset so it stays off screen until the bounds arrive,
        // instead of flashing at the corner.
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // 初始位置设在屏幕外,等待JS返回位置信息
            leftMargin = -10000
            topMargin = -10000
        }
        popupView.layoutParams = params

        // 添加到WebView的根布局
        (findViewById<CommonWebView>(R.id.web_view)?.rootView as? ViewGroup)?.addView(popupView, params)
        selectionPopupView = popupView
        isSelectionPopupVisible = true

        Log.d(TAG, "'问AI'按钮已添加到布局")

        // 获取选区位置并定位按钮
        findViewById<CommonWebView>(R.id.web_view)?.evaluateJavascript("window.getSelectionBounds()") { boundsJson ->
            runOnUiThread {
                try {
                    Log.d(TAG, "收到边界数据: $boundsJson")
                    // A parse failure is logged and leaves the popup at its off-screen start
                    // position.
                    val bounds = parseSelectionBounds(boundsJson)
                    if (bounds != null) {
                        positionSelectionPopup(popupView, bounds)
                        Log.d(TAG, "按钮定位成功")
                    } else {
                        Log.e(TAG, "解析边界失败")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "定位选择弹窗失败", e)
                }
            }
        }
    }

    /**
     * 更新已显示弹窗的位置
     */
    private fun updateSelectionPopup(selectedText: String, boundsJson: String) {
        // Falls back to creating the popup when none is shown. Otherwise it rebinds the click to
        // the newest text and repositions the popup, reusing the existing view.
        if (!isSelectionPopupVisible || selectionPopupView == null) {
            // 如果弹窗未显示,则创建新的弹窗
            if (selectedText.isNotEmpty()) {
                showSelectionPopup(selectedText)
            }
            return
        }

        // 更新弹窗内容
        val popupView = selectionPopupView!!
        val cleanResult = selectedText.replace("\"", "")

        // 更新文本
        (popupView as? TextView)?.text = "问AI"

        // 更新点击事件
        popupView.setOnClickListener {
            receiveText(cleanResult)
            hideSelectionPopupView()
        }

        // 更新位置
        try {
            // 清理字符串，移除可能的引号
            val cleanJson = boundsJson.trim().let {
                if (it.startsWith("\"") && it.endsWith("\"")) {
                    it.substring(1, it.length - 1).replace("\\\"", "\"").replace("\\\\", "\\")
                } else {
                    it
                }
            }
            
            val jsonObject = JSONObject(cleanJson)
            val bounds = SelectionBoundsWithScroll(
                left = jsonObject.optInt("left", 0),
                top = jsonObject.optInt("top", 0),
                right = jsonObject.optInt("right", 0),
                bottom = jsonObject.optInt("bottom", 0),
                scrollX = jsonObject.optInt("scrollX", 0),
                scrollY = jsonObject.optInt("scrollY", 0)
            )
            positionSelectionPopup(popupView, bounds)
            Log.d("ChatFragment", "弹窗位置已更新: text='$cleanResult'")
        } catch (e: Exception) {
            Log.e("ChatFragment", "更新弹窗位置失败", e)
        }
    }

    /**
     * 定位选择弹窗到选区上方
     * bounds参数使用的是视口内的原始CSS像素坐标(未考虑zoom)
     */
    private fun positionSelectionPopup(popupButton: View, bounds: SelectionBoundsWithScroll) {
        // 测量按钮尺寸
        popupButton.measure(
            android.view.View.MeasureSpec.UNSPECIFIED,
            android.view.View.MeasureSpec.UNSPECIFIED
        )
        // The button is measured unconstrained and then floored at the dp_80 by dp_32 dimensions,
        // so a not-yet-laid-out popup still gets a usable size.
        val buttonWidth = popupButton.measuredWidth.coerceAtLeast(resources.getDimensionPixelSize(R.dimen.dp_80))
        val buttonHeight = popupButton.measuredHeight.coerceAtLeast(resources.getDimensionPixelSize(R.dimen.dp_32))

        Log.d(TAG, "按钮尺寸: ${buttonWidth}x${buttonHeight}")
        Log.d(TAG, "选区边界(CSS像素): (${bounds.left},${bounds.top})-(${bounds.right},${bounds.bottom}), 滚动偏移: (${bounds.scrollX},${bounds.scrollY})")

        // 获取WebView的缩放因子
        val webView = findViewById<CommonWebView>(R.id.web_view)
        // The bounds are CSS pixels relative to the viewport, so each is multiplied by the WebView
        // scale to get screen pixels.
        val scale = webView.scale
        Log.d(TAG, "WebView scale: $scale")

        // 使用getBoundingClientRect返回的原始CSS像素坐标(未考虑zoom)
        // 需要乘以zoom因子才能得到屏幕实际像素
        val actualSelectionLeft = bounds.left * scale
        val actualSelectionTop = bounds.top * scale
        val actualSelectionRight = bounds.right * scale
        val actualSelectionBottom = bounds.bottom * scale
        
        Log.d(TAG, "缩放后选区: ($actualSelectionLeft, $actualSelectionTop)-($actualSelectionRight, $actualSelectionBottom)")
        
        val pageScrollX = (bounds.scrollX * scale)
        val pageScrollY = (bounds.scrollY * scale)
        
        Log.d(TAG, "页面滚动偏移(dp): ($pageScrollX,$pageScrollY)")
        
        // 获取WebView在窗口中的位置
        val location = IntArray(2)
        webView.getLocationInWindow(location)
        Log.d(TAG, "WebView在窗口位置: (${location[0]}, ${location[1]})")
        
        // 计算选区中心在视口中的位置(dp)
        // 注意:bounds已经是视口坐标,不需要减去滚动偏移
        val selectionCenterX = (actualSelectionLeft + actualSelectionRight) / 2
        Log.d(TAG, "选区中心点(相对于视口): ($selectionCenterX, $actualSelectionTop)")
        
        // 将选区中心点转换为相对于窗口的绝对坐标
        val absoluteSelectionX = location[0] + selectionCenterX
        val absoluteSelectionY = location[1] + actualSelectionTop
        
        // 按钮X坐标: 选区中心点 - 按钮宽度的一半 (居中对齐)
        val buttonX = absoluteSelectionX - buttonWidth / 2f
        // 按钮Y坐标: 选区顶部 - 按钮高度 - 间距 (显示在选区上方)
        val buttonY = absoluteSelectionY - buttonHeight - resources.getDimensionPixelSize(R.dimen.dp_8)

        Log.d(TAG, "计算出的按钮绝对X坐标: $buttonX (webViewX=${location[0]} + selectionCenterX=$selectionCenterX - buttonWidth/2=${buttonWidth / 2f})")
        Log.d(TAG, "计算出的按钮绝对Y坐标: $buttonY (webViewY=${location[1]} + selectionTop=$actualSelectionTop - buttonHeight=$buttonHeight - margin=${resources.getDimensionPixelSize(R.dimen.dp_8)})")

        // 边界检查(确保不超出屏幕)
        val screenWidth = resources.displayMetrics.widthPixels
        val screenHeight = resources.displayMetrics.heightPixels
        // The position is clamped so the whole button stays within the display size in pixels. A
        // selection near the top therefore pushes the button down to 0 rather than off screen.
        val finalX = buttonX.coerceIn(0f, (screenWidth - buttonWidth).toFloat())
        val finalY = buttonY.coerceIn(0f, (screenHeight - buttonHeight).toFloat())

        Log.d(TAG, "最终位置(dp): ($finalX,$finalY), 原始计算位置: ($buttonX, $buttonY)")
        
        // Only the margins change. Reassigning layoutParams makes the parent lay the popup out at
        // the new offsets.
        val layoutParams = popupButton.layoutParams as? FrameLayout.LayoutParams
        layoutParams?.leftMargin = (finalX.toInt())
        layoutParams?.topMargin = (finalY.toInt())
        popupButton.layoutParams = layoutParams

        Log.d(TAG, "弹窗已定位到: leftMargin=${layoutParams?.leftMargin}, topMargin=${layoutParams?.topMargin}")
    }

    /**
     * 解析JSON格式的边界数据(包含滚动信息)
     */
    private fun parseSelectionBounds(jsonString: String): SelectionBoundsWithScroll? {
        // evaluateJavascript returns the script's JSON string as a quoted JSON literal, so the
        // outer quotes are removed and \" and \\ are unescaped before parsing. For example,
        // "{\"left\":10}" becomes {"left":10}. Missing keys become 0, and any parse error returns
        // null.
        return try {
            // 清理JSON字符串：移除两端的引号和转义字符
            val cleanJson = jsonString.trim().let {
                if (it.startsWith("\"") && it.endsWith("\"")) {
                    it.substring(1, it.length - 1).replace("\\\"", "\"").replace("\\\\", "\\")
                } else {
                    it
                }
            }
            
            Log.d(TAG, "清理后的JSON: $cleanJson")
            
            val jsonObject = JSONObject(cleanJson)
            SelectionBoundsWithScroll(
                left = jsonObject.optInt("left", 0),
                top = jsonObject.optInt("top", 0),
                right = jsonObject.optInt("right", 0),
                bottom = jsonObject.optInt("bottom", 0),
                scrollX = jsonObject.optInt("scrollX", 0),
                scrollY = jsonObject.optInt("scrollY", 0)
            )
        } catch (e: Exception) {
            Log.e(TAG, "解析选区边界失败: $jsonString", e)
            null
        }
    }

    /**
     * 接收选中的文本区域
     */
    fun receiveText(text: String) {
        // Public entry point. Empty text is ignored, so it never clears a pick. The card shows at
        // most 10 characters through getPickText, while the full text is kept for the message.
        if (text.isNotEmpty()) {
            receiveText = text // 文本
            findViewById<ConstraintLayout>(R.id.cl_pick_main)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_pick_text)?.text = getPickText(text)
            updatePickButtons()
        }
    }

    private fun getPickText(text: String): String {
        // Text of 12 characters becomes its first 10 plus "…". Text of 10 characters or fewer is
        // shown whole.
        return if (text.length > 10) {
            text.substring(0, 10) + "…"
        } else {
            text
        }
    }

    // WebView选择弹窗相关
    private var selectionPopupView: View? = null
    /**
     * Kept in step with selectionPopupView. Both are set together in showSelectionPopup and
     * cleared together in hideSelectionPopupView.
     */
    private var isSelectionPopupVisible = false

    /**
     * 隐藏选择弹窗View
     */
    private fun hideSelectionPopupView() {
        // Returns early when nothing is shown. This also stops the loop where clearing the
        // selection fires selectionchange, which calls hideSelectionPopup, which comes back here.
        if (!isSelectionPopupVisible) return

        selectionPopupView?.let {
            val parent = it.parent
            if (parent is ViewGroup) {
                parent.removeView(it)
            }
        }
        selectionPopupView = null
        isSelectionPopupVisible = false

        // 清除选区 - 只有当WebView还在时才执行JavaScript
        try {
            // The page selection is cleared only while the WebView is still attached, and any
            // failure is logged rather than thrown.
            if (findViewById<CommonWebView>(R.id.web_view).parent != null) {
                findViewById<CommonWebView>(R.id.web_view).evaluateJavascript("window.getSelection().removeAllRanges();", null)
            }
        } catch (e: Exception) {
            Log.e(TAG, "清除选区失败", e)
        }
    }

    private fun evaluateJavascript() {
        // Injects page helpers. The CSS keeps text selectable with a tint, and context menus are
        // blocked. After each new selection, the range is removed and re-added 50 ms later to drop
        // the system toolbar. getSelectionBounds returns a zero rectangle when nothing is
        // selected. A 300 ms debounced listener reports changes to AndroidBridge, while a cleared
        // selection is reported at once.
        findViewById<CommonWebView>(R.id.web_view).evaluateJavascript("""
                (function() {
                    // 禁用系统选择工具栏的关键代码
                    (function() {
                        // 方法1: 使用CSS禁用用户选择的默认行为
                        var style = document.createElement('style');
                        style.textContent = `
                            ::selection {
                                background-color: rgba(0, 120, 215, 0.3);
                            }
                            * {
                                -webkit-user-select: text;
                                user-select: text;
                            }
                        `;
                        document.head.appendChild(style);
                        
                        // 方法2: 监听并阻止contextmenu事件（长按菜单）
                        document.addEventListener('contextmenu', function(e) {
                            e.preventDefault();
                            return false;
                        }, true);
                        
                        // 方法3: 监听选择变化，自动清除系统工具栏
                        var lastSelection = '';
                        document.addEventListener('selectionchange', function() {
                            var selection = window.getSelection();
                            var currentText = selection.toString();
                            
                            if (currentText && currentText !== lastSelection) {
                                lastSelection = currentText;
                                console.log('Selection changed:', currentText);
                                
                                // 延迟后重新选中以清除系统工具栏
                                setTimeout(function() {
                                    if (selection.rangeCount > 0) {
                                        var range = selection.getRangeAt(0);
                                        selection.removeAllRanges();
                                        selection.addRange(range);
                                    }
                                }, 50);
                            } else if (!currentText) {
                                lastSelection = '';
                            }
                        });
                    })();
                    
                    // 获取选中文本和位置
                    window.getSelectionBounds = function() {
                        var selection = window.getSelection();
                        if (selection.rangeCount > 0) {
                            var range = selection.getRangeAt(0);
                            var rect = range.getBoundingClientRect();
                            var computedStyle = window.getComputedStyle(document.body);
                            return JSON.stringify({
                                left: Math.round(rect.left),
                                top: Math.round(rect.top),
                                right: Math.round(rect.right),
                                bottom: Math.round(rect.bottom),
                                scrollX: window.pageXOffset || document.documentElement.scrollLeft,
                                scrollY: window.pageYOffset || document.documentElement.scrollTop
                            });
                        }
                        return JSON.stringify({
                            left: 0,
                            top: 0,
                            right: 0,
                            bottom: 0,
                            scrollX: window.pageXOffset || document.documentElement.scrollLeft,
                            scrollY: window.pageYOffset || document.documentElement.scrollTop
                        });
                    };
                    
                    // 获取选中的文本
                    window.getSelectedText = function() {
                        var text = window.getSelection().toString();
                        console.log('getSelectedText called, result:', text);
                        return text;
                    };
                    
                    // 监听选区变化事件（包括选区消失和选区范围变化）
                    var selectionChangeTimer = null;
                    document.addEventListener('selectionchange', function() {
                        var selection = window.getSelection();
                        var currentText = selection.toString();
                        
                        if (!currentText || currentText.length === 0) {
                            console.log('Selection cleared');
                            // 通知Android隐藏按钮
                            if (window.AndroidBridge && window.AndroidBridge.hideSelectionPopup) {
                                window.AndroidBridge.hideSelectionPopup();
                            }
                            return;
                        }
                        
                        // 选区变化时，防抖更新弹窗位置（300ms防抖）
                        if (selectionChangeTimer) clearTimeout(selectionChangeTimer);
                        selectionChangeTimer = setTimeout(function() {
                            if (window.AndroidBridge && window.AndroidBridge.onSelectionChanged) {
                                var range = selection.getRangeAt(0);
                                var rect = range.getBoundingClientRect();
                                var boundsJson = JSON.stringify({
                                    left: Math.round(rect.left),
                                    top: Math.round(rect.top),
                                    right: Math.round(rect.right),
                                    bottom: Math.round(rect.bottom)
                                });
                                window.AndroidBridge.onSelectionChanged(currentText, boundsJson);
                            }
                        }, 300);
                    });
                    
                    console.log('JavaScript functions injected successfully');
                })();
            """, null)
    }

    private fun handleQuestionAction() {
        // Re-entry guard: while an upload or submit is in flight, taps do nothing.
        if (isSubmittingQuestion) {
            return
        }

        val questionView = findViewById<TopicTrainingDoQuestionView>(R.id.topic_training_question_view)
        val questionCount = questionView.getCurrentQuestionCount()
        // For a composite question, the first child (targets 0 to count-2) whose action is
        // PROOFREAD is made active and proofread, and submitting waits until none remain. With a
        // count of 3, children 0 and 1 are checked. A missing child target aborts the whole
        // action.
        if (questionCount > 1) {
            for (index in 1 until questionCount) {
                val target = findViewById<TopicTrainingDoQuestionView>(R.id.topic_training_question_view)
                    .getActiveChildQuestionTarget(index - 1) ?: return
                val questionSystemType = TopicTrainingQuestionFlow.questionSystemType(target.question)
                val action = TopicTrainingQuestionFlow.actionFor(
                    target.question.sceneType,
                    questionSystemType
                )
                if (action == TopicTrainingQuestionAction.PROOFREAD) {
                    findViewById<TopicTrainingDoQuestionView>(R.id.topic_training_question_view).setCompositeChildIndex(index - 1)
                    handleProofreadAction(target)
                    return
                }
            }
        }

        val target = findViewById<TopicTrainingDoQuestionView>(R.id.topic_training_question_view)
            .getActiveQuestionTarget() ?: return
        val questionSystemType = TopicTrainingQuestionFlow.questionSystemType(target.question)
        val action = TopicTrainingQuestionFlow.actionFor(
            target.question.sceneType,
            questionSystemType
        )
        // Only PROOFREAD and SUBMIT do anything. Every other action is ignored.
        when (action) {
            TopicTrainingQuestionAction.PROOFREAD -> handleProofreadAction(target)
            TopicTrainingQuestionAction.SUBMIT -> handleSubmitAction(target)
            else -> Unit
        }
    }

    private fun handleProofreadAction(target: TopicTrainingActiveQuestionTarget) {
        val question = target.questionView.question
        // Proofreading needs a finished answer. The answer is cached locally with scene 2 and the
        // question is re-rendered in its proofread form; nothing is sent to the server here.
        if (!TopicTrainingQuestionFlow.isQuestionFinished(question)) {
            "先写一点思路在提交，哪怕只写第一步也可以。".toast()
            return
        }
        val collected = TopicTrainingAnswerPayloadMapper.collect(question)
        val proofreadQuestion = target.sourceItem?.questionId ?: ""
        cacheLocalAnswer(proofreadQuestion, collected, 2)
        renderActionResult(TopicTrainingQuestionFlow.prepareProofread(question))
    }

    private fun renderActionResult(question: QTQuestion) {
        // If rendering throws, the question view is hidden and a placeholder message replaces it,
        // so a bad question state cannot crash the screen.
        runCatching {
            findViewById<TopicTrainingDoQuestionView>(R.id.topic_training_question_view).renderActiveQuestion(question)
            findViewById<TopicTrainingDoQuestionView>(R.id.topic_training_question_view).isVisible = true
            findViewById<TextView>(R.id.tv_question_placeholder).isVisible = false
        }.onFailure {
            findViewById<TopicTrainingDoQuestionView>(R.id.topic_training_question_view).isVisible = false
            findViewById<TextView>(R.id.tv_question_placeholder).isVisible = true
            findViewById<TextView>(R.id.tv_question_placeholder).text =
                getString(R.string.topic_training_stage_component_placeholder)
        }
    }

    private fun cacheLocalAnswer(questionId: String, collected: CollectedAnswers, sceneType: Int) {
        // A blank id is skipped. Otherwise any existing summary for that id is copied with the new
        // answer JSON and the stem's student reply as its note.
        if (questionId.isBlank()) {
            return
        }
        val answerContent = TopicTrainingAnswerPayloadMapper.toUnifiedSingleJson(collected, sceneType)
        localAnswerCache[questionId] = (localAnswerCache[questionId] ?: AnswerSummaryResponse()).copy(
            answerContent = answerContent,
            noteContent = collected.stemData?.stuReply
        )
    }

    private fun handleSubmitAction(target: TopicTrainingActiveQuestionTarget) {
        val question = target.questionView.question
        // Scene 1 needs a finished answer, and scene 2 needs a completed self-check. A composite
        // child also needs every sibling ready. Only then is the question submitted with target
        // scene 4.
        if (question.sceneType == 1 && !TopicTrainingQuestionFlow.isQuestionFinished(question)) {
            "先写一点思路在提交，哪怕只写第一步也可以。".toast()
            return
        }
        if (question.sceneType == 2 && !TopicTrainingQuestionFlow.isSelfCheckComplete(question)) {
            "请先完成自批".toast()
            return
        }
        if (target.isCompositeChild && !isCompositeGroupReadyForSubmit()) {
            "先写一点思路在提交，哪怕只写第一步也可以。".toast()
            return
        }
        submitCollectedAnswer(
            target = target,
            collectedQuestion = question,
            targetSceneType = 4
        )
    }

    private fun submitCollectedAnswer(
        target: TopicTrainingActiveQuestionTarget,
        collectedQuestion: QTQuestion,
        targetSceneType: Int
    ) {
        // A null spec means a missing id or an incomplete child list, and the user gets a retry
        // toast.
        val groupSpec = buildGroupSubmitSpec(target, collectedQuestion, targetSceneType) ?: run {
            "提交失败，请稍后重试".toast()
            return
        }
        val traceId = "topic-submit-${System.currentTimeMillis()}-${groupSpec.submitQuestionId}"
        Log.d(
            "TopicTrainingUpload",
            "[$traceId] submitCollectedAnswer start questionId=${groupSpec.submitQuestionId} questionType=${groupSpec.questionType} sceneType=$targetSceneType composite=${groupSpec.isComposite}"
        )
        // For a composite group, the parent's note is collected first and then each child. Every
        // collected answer is saved to a file, and the local handwriting paths of all of them are
        // gathered with duplicates removed.
        val collectedList = if (groupSpec.isComposite) {
            listOf(groupSpec.noteCollected) + groupSpec.childQuestions.map { it.collected }
        } else {
            groupSpec.childQuestions.map { it.collected }
        }
        collectedList.forEach { collected ->
            TopicTrainingAnswerPayloadMapper.saveCollectedToFile(collected)
        }
        val uploadPaths = collectedList
            .flatMap { collected -> TopicTrainingAnswerPayloadMapper.findLocalHandWritingPaths(collected) }
            .distinct()
        Log.d("TopicTrainingUpload", "[$traceId] localPaths=$uploadPaths")
        // The flag is set before either branch, so a tap during upload or submit is ignored by
        // handleQuestionAction.
        isSubmittingQuestion = true
        if (uploadPaths.isEmpty()) {
            submitAnswerPayload(groupSpec)
            return
        }

        // Uploads run one after another. On success the local paths inside each collected answer
        // are replaced with their uploaded URLs, and then the payload is sent. A null map means
        // failure: the flag is cleared and nothing is submitted.
        uploadHandwritingPaths(uploadPaths, traceId, 0, mutableMapOf()) { uploaded ->
            if (uploaded == null) {
                isSubmittingQuestion = false
                "笔迹上传失败，请稍后重试".toast()
                return@uploadHandwritingPaths
            }
            collectedList.forEach { collected ->
                TopicTrainingAnswerPayloadMapper.replaceLocalPathsWithUrls(collected, uploaded)
            }
            submitAnswerPayload(groupSpec)
        }
    }

    private fun submitAnswerPayload(groupSpec: GroupSubmitSpec) {
        // Composite groups produce one JSON with every child answer plus the parent note. Single
        // questions use the first child only. In both cases the payload scene comes from
        // resolvePayloadScene, so target scene 4 is sent as 2.
        val answerContent = if (groupSpec.isComposite) {
            TopicTrainingAnswerPayloadMapper.toUnifiedCompositeJson(
                groupSpec.childQuestions.map {
                    TopicTrainingCollectedQuestionAnswer(it.questionId, it.collected)
                },
                resolvePayloadScene(groupSpec.targetSceneType),
                groupSpec.noteCollected.stemData?.stuReply
            )
        } else {
            TopicTrainingAnswerPayloadMapper.toUnifiedSingleJson(
                groupSpec.childQuestions.first().collected,
                resolvePayloadScene(groupSpec.targetSceneType)
            )
        }
        // A self-check result is computed from all child answers only when the target scene is 4,
        // and is null otherwise.
        val selfCheckResult = if (groupSpec.targetSceneType == 4) {
            TopicTrainingAnswerPayloadMapper.resolveClientResult(
                groupSpec.childQuestions.flatMap { it.collected.answers }
            ).value
        } else {
            null
        }
        Log.d(
            "TopicTrainingUpload",
            "submitAnswerPayload start questionId=${groupSpec.submitQuestionId} payloadLength=${answerContent.length}"
        )
        // The elapsed time runs from when showTopicDetail last reset startTime. The listener
        // receives the spec and this activity.
        presenter.submitAnswer(
            groupSpec.submitQuestionId,
            TopicTrainingSubmitAnswerRequest(
                groupSpec.questionType,
                answerContent,
                groupSpec.noteCollected.stemData?.stuReply,
                groupSpec.checkType,
                selfCheckResult,
                System.currentTimeMillis() - startTime
            ),
            SubmitAnswerListener(groupSpec, this)
        )
    }

    /**
     * Walks the paths by index. When the index passes the end, onComplete gets the accumulated
     * local-to-remote map, so an empty list completes at once. Each step hands the paths, the
     * index, the map and onComplete to HandwritingUploadListener.
     */
    fun uploadHandwritingPaths(
        paths: List<String>,
        traceId: String,
        index: Int,
        uploaded: MutableMap<String, String>,
        onComplete: (Map<String, String>?) -> Unit
    ) {
        if (index >= paths.size) {
            onComplete(uploaded)
            return
        }
        val localPath = paths[index]
        Log.d("TopicTrainingUpload", "[$traceId] upload start path=$localPath")
        ResourceUploadManager().httpUpload(localPath, HandwritingUploadListener(uploaded, this, paths, traceId, index, onComplete))
    }

    /**
     * Rendered targets are ordered with the parent first and children after. A standalone question
     * becomes a one-entry spec under its own id. A composite is submitted under the parent id,
     * needs an id for every child, and uses activeQuestion for the child being answered. With 4
     * targets, exactly 3 children must be collected, or the result is null.
     */
    private fun buildGroupSubmitSpec(
        target: TopicTrainingActiveQuestionTarget,
        activeQuestion: QTQuestion,
        targetSceneType: Int
    ): GroupSubmitSpec? {
        val childTargets = findViewById<TopicTrainingDoQuestionView>(R.id.topic_training_question_view)
            .getRenderedQuestionTargets()
        if (childTargets.isEmpty()) {
            return null
        }
        var targetQuestionId = target.sourceItem?.questionId ?: ""
        if (targetQuestionId.isBlank()) {
            return null
        }
        if (!target.isCompositeChild) {
            val collected = TopicTrainingAnswerPayloadMapper.collect(activeQuestion)
            return GroupSubmitSpec(
                targetQuestionId,
                currentQuestionType,
                target.sourceItem?.checkType ?: 0,
                listOf(GroupSubmitQuestion(targetQuestionId, collected)),
                collected,
                targetSceneType,
                false
            )
        }
        val parentTarget = childTargets.firstOrNull() ?: return null
        val parentQuestionId = parentTarget.second?.questionId ?: ""
        if (parentQuestionId.isBlank()) {
            return null
        }
        val childQuestions = mutableListOf<GroupSubmitQuestion>()
        childTargets.drop(1).forEach { (question, item) ->
            val childQuestionId = item?.questionId ?: ""
            if (childQuestionId.isBlank()) {
                return@forEach
            }
            // 当前作答的小题使用传入的题目对象
            val childCollected = TopicTrainingAnswerPayloadMapper.collect(
                if (childQuestionId == targetQuestionId) activeQuestion else question
            )
            childQuestions += GroupSubmitQuestion(
                childQuestionId,
                childCollected
            )
        }
        if (childQuestions.size != childTargets.size - 1 || childQuestions.isEmpty()) {
            return null
        }
        // checkType prefers the parent's value, then the active target's, then 0. The note comes
        // from the parent question.
        return GroupSubmitSpec(
            parentQuestionId,
            currentQuestionType,
            parentTarget.second?.checkType ?: target.sourceItem?.checkType ?: 0,
            childQuestions,
            TopicTrainingAnswerPayloadMapper.collect(parentTarget.first),
            targetSceneType,
            true
        )
    }

    /**
     * Every child must be ready. Scene 1 must be a SUBMIT-type question with a finished answer,
     * scene 2 needs a completed self-check, scene 4 is always ready, and any other scene blocks
     * submission. No children means not ready.
     */
    private fun isCompositeGroupReadyForSubmit(): Boolean {
        val childQuestions = findViewById<TopicTrainingDoQuestionView>(R.id.topic_training_question_view)
            .getRenderedQuestionTargets().drop(1).map { it.first }
        if (childQuestions.isEmpty()) {
            return false
        }
        return childQuestions.all { question ->
            when (question.sceneType) {
                1 -> {
                    TopicTrainingQuestionFlow.actionFor(
                        question.sceneType,
                        TopicTrainingQuestionFlow.questionSystemType(question)
                    ) == TopicTrainingQuestionAction.SUBMIT &&
                            TopicTrainingQuestionFlow.isQuestionFinished(question)
                }
                2 -> TopicTrainingQuestionFlow.isSelfCheckComplete(question)
                4 -> true
                else -> false
            }
        }
    }

    /**
     * Created on first access in initView and reused for every setDatas call.
     */
    private val adapter: Adapter by lazy { Adapter(this) }
    /**
     * Reset each time a topic is shown, and used for the answer duration sent with a submission.
     */
    private var startTime = 0L
    /**
     * A null topic shows the empty state and hides all answer controls. Otherwise the header,
     * stars and tags come from the first question. sceneType 4 switches to result mode; other
     * scenes show the answering controls. topicDetail.questions must be non-null, and questions
     * must not be empty, for the non-null branch.
     */
    override fun showTopicDetail(topicDetail: TopicDetailItemResponse? , questions: List<QTQuestion> ,text: String) {
        if (topicDetail == null) {
            findViewById<LinearLayout>(R.id.ll_empty).visible()
            findViewById<LinearLayout>(R.id.ll_contents).gone()
            findViewById<LinearLayout>(R.id.ll_head).visible()
            findViewById<HandWritingToolView>(R.id.hand_writing_tool_view).gone()
            findViewById<TextView>(R.id.tv_next).gone()
            findViewById<TextView>(R.id.tv_submit).gone()
            findViewById<TextView>(R.id.tv_xiaohai).gone()
        } else {
            findViewById<LinearLayout>(R.id.ll_empty).gone()
            findViewById<LinearLayout>(R.id.ll_contents).visible()
            findViewById<TextView>(R.id.tv_catalog_name).text = "${topicDetail.catalogName?:""} $text"
            findViewById<TextView>(R.id.tv_question_name).text = getName(questions[0].qtQuestionEntity.questionContent.questionSystemType , questions[0].qtQuestionEntity.questionContent.answerFileList?.size ?: 0)
            findViewById<ViewStar>(R.id.stars).setStar(topicDetail.questions?.get(0)?.difficulty?:0)
            if (topicDetail.questions?.get(0)?.tags.isNullOrEmpty()) {
                findViewById<TagFlowLayout>(R.id.tl_tags).gone()
            } else {
                findViewById<TagFlowLayout>(R.id.tl_tags).visible()
                findViewById<TagFlowLayout>(R.id.tl_tags).setMaxSelectCount(0)
                findViewById<TagFlowLayout>(R.id.tl_tags).adapter = TopicTagAdapter(topicDetail.questions?.get(0)?.tags.orEmpty().toMutableList())
            }

            findViewById<TopicTrainingDoQuestionView>(R.id.topic_training_question_view).bindMixedLayout(
                this,
                findViewById(R.id.layout_question_container)
            )
            findViewById<TopicTrainingDoQuestionView>(R.id.topic_training_question_view).showQuestions(questions, topicDetail.questions!!)
            startTime = System.currentTimeMillis()
            // Result mode: answer controls are hidden and the result panel, chat entry and crop
            // tool are shown.
            if (questions[0].sceneType == 4) {
                findViewById<TextView>(R.id.tv_submit).gone()
                findViewById<HandWritingToolView>(R.id.hand_writing_tool_view).gone()
                findViewById<TextView>(R.id.tv_next).gone()
                findViewById<TextView>(R.id.tv_xiaohai).visible()
                findViewById<ImageView>(R.id.iv_crop).visible()
                findViewById<LinearLayout>(R.id.ll_result).visible()
                findViewById<ScrollView>(R.id.ll_results).visible()
                findViewById<LinearLayout>(R.id.ll_thinking).gone()
                findViewById<TextView>(R.id.tv_description).visible()
                // The system's verdict wins over the self-check verdict, and a missing verdict
                // counts as not correct.
                val proofResult =
                    topicDetail.questions!![0].answer?.systemResult ?: topicDetail.questions!![0].answer?.selfCheckResult
                        ?: ""
                if ("correct" == proofResult) {
                    // 回答正确
                    findViewById<ImageView>(R.id.iv_state).setImageResource(R.mipmap.ic_right)
                    findViewById<TextView>(R.id.tv_state).text = "回答正确"
                    findViewById<TextView>(R.id.tv_description).text = "回答正确，继续保持！"
                    findViewById<TextView>(R.id.tv_continue).gone()
                } else {
                    // 回答错误
                    val isVisible = MMKVUtil.getBoolean(FileManager.getMMKVPath(), TimeUtils.getYMDTime(System.currentTimeMillis()) + "-" + questions[0].qtQuestionEntity.questionContent.questionId , false)
                    //判断是否再想一下
                    val thinking: String = presenter.question?.thinking?:""
                    // Shows the thinking hint and returns early. That skips the next-button setup,
                    // the result rows and the chat list refresh below.
                    if (thinking.isNotEmpty() && !isVisible) {
                        MMKVUtil.put(FileManager.getMMKVPath(), TimeUtils.getYMDTime(System.currentTimeMillis()) + "-" + questions[0].qtQuestionEntity.questionContent.questionId , true)
                        findViewById<LinearLayout>(R.id.ll_result).visible()
                        findViewById<ScrollView>(R.id.ll_results).gone()
                        findViewById<LinearLayout>(R.id.ll_thinking).visible()
                        findViewById<TextView>(R.id.tv_description).gone()
                        findViewById<HandWritingToolView>(R.id.hand_writing_tool_view).gone()
                        findViewById<TextView>(R.id.tv_next).gone()
                        findViewById<TextView>(R.id.tv_submit).gone()
                        findViewById<TextView>(R.id.tv_end_work).text = "结束练习"
                        findViewById<TextView>(R.id.tv_end_work).setBackgroundResource(R.drawable.bg_end_work)
                        findViewById<TextView>(R.id.tv_end_work).setTextColor(getColor(R.color.color_70_000000))
                        findViewById<TextView>(R.id.tv_continue).text = "继续答题"
                        findViewById<TextView>(R.id.tv_continue).visible()
                        findViewById<LinearLayout>(R.id.ll_thinkings).removeAllViews()
                        findViewById<ImageView>(R.id.iv_state).setImageResource(R.mipmap.ic_thinking)
                        findViewById<TextView>(R.id.tv_state).text = "再想一想，这个选项还不正确"
                        // Hint text carrying the LaTeX marker is drawn by SpanedView at the
                        // container's measured width; any other text is rendered as HTML in a
                        // plain WebView.
                        if (thinking.contains(latex)) {
                            SpanedView(this).apply {
                                layoutParams = LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                                val answer = QTQuestionAnswer()
                                answer.answerContent = thinking
                                setContent(answer, "" , this@MainActivity.findViewById<LinearLayout>(R.id.ll_thinkings).measuredWidth , true)
                                this@MainActivity.findViewById<LinearLayout>(R.id.ll_thinkings).addView(this)
                            }
                        } else {
                            WebView(this).apply {
                                layoutParams = LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                                loadDataWithBaseURL(null , thinking , "text/html" , "UTF-8" , null)
                                SensorsDataAutoTrackHelper.loadDataWithBaseURL2(this, null , thinking , "text/html" , "UTF-8" , null)
                                this@MainActivity.findViewById<LinearLayout>(R.id.ll_thinkings).addView(this)
                            }
                        }
                        findViewById<TextView>(R.id.tv_next_question).gone()
                        return
                    } else {
                        findViewById<ImageView>(R.id.iv_state).setImageResource(R.mipmap.ic_wrong)
                        findViewById<TextView>(R.id.tv_state).text = "回答错误"
                        findViewById<TextView>(R.id.tv_description).text = "别灰心，再接再厉！"
                        findViewById<TextView>(R.id.tv_continue).visible()
                        findViewById<TextView>(R.id.tv_continue).text = "重做"
                    }
                }
                findViewById<TextView>(R.id.tv_end_work).setBackgroundResource(R.drawable.bg_end_work)
                findViewById<TextView>(R.id.tv_end_work).setTextColor(getColor(R.color.color_70_000000))
                // With more questions left, unfinished ones offer "下一题". Without them, the button
                // reads "练习跳过习题", which makes its click call doUnfinish. When nothing is
                // unfinished and the answer is correct, the end button gets the highlighted style.
                if (presenter.hasNext()) {
                    if (presenter.hasUnfinish()) {
                        findViewById<TextView>(R.id.tv_next_question).visible()
                        findViewById<TextView>(R.id.tv_next_question).text = "下一题"
                    } else {
                        findViewById<TextView>(R.id.tv_next_question).gone()
                        if ("correct" == proofResult) {
                            findViewById<TextView>(R.id.tv_end_work).setBackgroundResource(R.drawable.bg_result_button)
                            findViewById<TextView>(R.id.tv_end_work).setTextColor(getColor(R.color.white))
                        }
                    }
                    findViewById<TextView>(R.id.tv_end_work).text = "结束练习"
                } else {
                    if (presenter.hasUnfinish()) {
                        findViewById<TextView>(R.id.tv_next_question).visible()
                        findViewById<TextView>(R.id.tv_next_question).text = "练习跳过习题"

                    } else {
                        findViewById<TextView>(R.id.tv_next_question).gone()
                        if ("correct" == proofResult) {
                            findViewById<TextView>(R.id.tv_end_work).setBackgroundResource(R.drawable.bg_result_button)
                            findViewById<TextView>(R.id.tv_end_work).setTextColor(getColor(R.color.white))
                        }
                    }
                    findViewById<TextView>(R.id.tv_end_work).text = "完成今日练习"
                }
                // A single question is shown as its own row. For a group, index 0 (the parent) is
                // dropped from both lists, so rows are the children only, numbered from 1.
                if (questions.size == 1) {
                    adapter.setDatas(checkNotNull(topicDetail.questions), questions)
                } else {
                    adapter.setDatas(checkNotNull(topicDetail.questions).subList(1 , topicDetail.questions!!.size), questions.subList(1 , questions.size))
                }
            } else {
                findViewById<HandWritingToolView>(R.id.hand_writing_tool_view).visible()
                findViewById<TextView>(R.id.tv_submit).visible()

                if (presenter.hasNext()) {
                    findViewById<TextView>(R.id.tv_next).visible()
                } else {
                    findViewById<TextView>(R.id.tv_next).gone()
                }
                findViewById<TextView>(R.id.tv_xiaohai).gone()
                findViewById<ImageView>(R.id.iv_crop).gone()
                findViewById<LinearLayout>(R.id.ll_result).gone()
            }
            // Every non-null topic, except the early return above, refreshes the chat history for
            // the current catalog.
            jsHelper.callGetChatList(presenter.current?.catalogId ?: "global")
        }
    }

    override fun showPoints(dto: DailyDrillPointsSummaryDTO?) {
        // A null summary shows 0 points and a 0-day streak.
        findViewById<TextView>(R.id.tv_history).text = "积分 ${dto?.totalPoints?:0}"
        findViewById<TextView>(R.id.tv_streak).text = "已连续打卡${dto?.currentStreak?:0}天"
    }

    override fun toFeedbackDialog(data: List<FeedbackConfigItem>) {
        // The four choices and texts the user enters are passed straight to
        // presenter.postFeedback.
        FeedbackDialogFragment.open(supportFragmentManager, data) { questionChoice, productChoice, questionText, productText ->
            presenter.postFeedback(questionChoice, productChoice, questionText, productText)
        }
    }

    /**
     * Opens history for the current subject and finishes this screen, so back from history does
     * not return here.
     */
    override fun toNext() {
        // 进入历史
        Intent(this, HistoryActivity::class.java).apply {
            putExtra("SUBJECT", presenter.subjectId)
            startActivity(this)
            this@MainActivity.finish()
        }
    }

    private fun showFeedbackDialog() {
        // Only requests the feedback options. The dialog opens from toFeedbackDialog once the
        // options are supplied.
        presenter.getFeedback()
    }

    /**
     * Keeps two parallel lists indexed by row position. questions must be at least as long as
     * list, or binding throws. setDatas swaps both lists and redraws every row.
     */
    class Adapter(var context: Activity): RecyclerView.Adapter<Adapter.Holder>() {

        private var list: List<DailyDrillQuestion> = mutableListOf()
        private var questions: List<QTQuestion> = mutableListOf()
        fun setDatas(list: List<DailyDrillQuestion>, questions: List<QTQuestion>) {
            this.list = list
            this.questions = questions
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_result, parent, false)
            return Holder(view, context)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // A row counts as the parent only when it is the only row, which matches the
            // single-question case of showTopicDetail.
            holder.setData(list[position], questions[position], itemCount == 1)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * The LaTeX marker is repeated here because the Holder renders step text with the same
         * SpanedView or WebView choice as the activity.
         */
        inner class Holder(itemView: View, var context: Context): RecyclerView.ViewHolder(itemView) {
            private val ll_step: LinearLayout = itemView.findViewById(R.id.ll_step)
            private val ll_answers: LinearLayout = itemView.findViewById(R.id.ll_answers)
            private val tv_num: TextView = itemView.findViewById(R.id.tv_num)
            private val iv_play: ImageView = itemView.findViewById(R.id.iv_play)
            private val tl_states: TagFlowLayout = itemView.findViewById(R.id.tl_states)
            private val latex = "span class=\"mathquill-embedded-latex\""

            fun setData(item: DailyDrillQuestion, question: QTQuestion, isParent: Boolean) {
                // Rows are labelled "题目" when alone, or "小题" plus the one-based row position.
                tv_num.text = if (isParent) "题目" else "小题${position + 1}"
                val list: MutableList<Byte> = mutableListOf()
                // One state tag per proofread result, read from the sparse array's values in key
                // order. Each value is cast to QTResultEntity.
                for (i in 0 until question.qtQuestionEntity.resultDataSparse.size()) {
                    list.add((question.qtQuestionEntity.resultDataSparse.valueAt(i) as QTResultEntity).proofreadResult)
                }
                tl_states.adapter = StateTagAdapter(list)
                // Only the first step is shown, and an empty or missing step list gives "".
                val step = if (Utils.isListEmpty(item.steps)) "" else item.steps?.get(0) ?: ""
                // The play button shows only when a lecture URL exists. Clicks go to
                // LectureClickListener with this holder and item.
                if (item.lectureUrl.isNullOrEmpty()) {
                    iv_play.gone()
                } else {
                    iv_play.visible()
                    iv_play.shakeClickNoMsg(
                        LectureClickListener(
                            this@Holder,
                            item
                        )
                    )
                }

                // Answers are rebuilt on every bind. With more than one answer file, each is
                // prefixed "1、", "2、" and so on. LaTeX answers use SpanedView; others become a red
                // HTML paragraph in a WebView.
                ll_answers.removeAllViews()
                if (!Utils.isListEmpty(item.answerFiles)) {
                    for (i in 0 until item.answerFiles!!.size) {
                        if (item.answerFiles!![i].isAnswerLatex) {
                            //富文本显示
                            SpanedView(context).apply {
                                layoutParams = LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                                setContent(
                                    item.answerFiles!![i],
                                    if (item.answerFiles!!.size > 1) "${i + 1}、" else "",
                                    ll_answers.measuredWidth
                                )
                                ll_answers.addView(this)
                            }
                        } else {
                            //网页显示
                            WebView(context).apply {
                                layoutParams = LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                                val result =
                                    if (item.answerFiles!!.size > 1) "${i + 1}、${item.answerFiles!![i].answerContent}" else "${item.answerFiles!![i].answerContent}"
                                val htmlContent = "<p style='color: #ff483f;'>$result</p>"
                                loadDataWithBaseURL(null , htmlContent , "text/html" , "UTF-8" , null)
                                SensorsDataAutoTrackHelper.loadDataWithBaseURL2(this, null , htmlContent , "text/html" , "UTF-8" , null)
                                ll_answers.addView(this)
                            }
                        }
                    }
                }
                // The step area is rebuilt on every bind, using SpanedView when the step carries
                // the LaTeX marker and a WebView otherwise.
                ll_step.removeAllViews()
                if (step.contains(latex)) {
                    SpanedView(context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        val answer = QTQuestionAnswer()
                        answer.answerContent = step
                        setContent(answer, "" , ll_step.measuredWidth , true)
                        ll_step.addView(this)
                    }
                } else {
                    WebView(context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        loadDataWithBaseURL(null , step , "text/html" , "UTF-8" , null)
                        SensorsDataAutoTrackHelper.loadDataWithBaseURL2(this, null , step , "text/html" , "UTF-8" , null)
                        ll_step.addView(this)
                    }
                }
            }
        }
    }

    private fun getName(systemType: Int, answerCount: Int): String {
        // Maps the question system type to a display label. Type 1 with more than one answer file
        // is shown as multiple choice, and unknown types fall back to the single-choice label.
        return when (systemType) {
            1 -> {
                // 选择题
                if (answerCount > 1) "多选题" else "选择题"
            }
            2 -> "判断题"
            3 -> "填空题（主）"
            4 -> "填空题（客）"
            5 -> "简答题"
            6 -> "解答题"
            7 -> "阅读题"
            8 -> "混合题"
            9 -> "听力题"
            else -> "选择题" // 默认
        }
    }

    private fun resolvePayloadScene(targetSceneType: Int): Int {
        // Target scene 4 is sent as payload scene 2; every other scene passes through unchanged.
        if (targetSceneType == 4) return 2
        return targetSceneType
    }

    companion object {
        /**
         * Caps chat image attachments. At 1, a second different image is refused by
         * addImageAttachment.
         */
        private const val MAX_IMAGE_ATTACHMENTS = 1

        /**
         * Recursive upload walk. Remote attachments are kept as they are and the walk moves to the
         * next index; each local one is handed to ImageUploadListener with all the walk state. For
         * [remote a, local b], a is kept and index 1 uploads b. Past the end, progress is hidden,
         * the message's attachments are replaced with the collected list, and onComplete gets
         * true.
         */
        fun uploadAt(attachments: MutableList<Attachment>, activity: MainActivity, message: MessageBean, uploadedAttachments: MutableList<Attachment>, onComplete: (Boolean) -> Unit, index: Int) {
            if (index >= attachments.size) {
                activity.hideProgress()
                message.attachments = uploadedAttachments
                onComplete(true)
                return
            }
            val attachment = attachments[index]
            if (attachment.url.startsWith("http")) {
                uploadedAttachments.add(attachment)
                uploadAt(attachments, activity, message, uploadedAttachments, onComplete, index + 1)
                return
            }
            ResourceUploadManager().httpUpload(attachment.url, ImageUploadListener(attachment, onComplete, uploadedAttachments, index, attachments, activity, message))
        }
    }
}

/*
 * Builds the answering area for one question and stores the student's answers in the question
 * entity's result entities, one per answer slot. initView first makes sure every slot has a result
 * entity. It then adds, by question system type, choice options, a column of handwriting boards
 * for fill-in sub-questions, a single writing or photo area for handwriting questions, or a
 * listening area. Handwriting views and number labels are kept in sparse arrays keyed by
 * sub-question index, and mCurrentCheckIndex marks the board in focus. The focused board's strokes
 * are copied into its entity's stuReply before focus moves or the question is read out, and the
 * add/subtract buttons resize a board in steps of a fixed height.
 */
package com.xh.daily.question

import android.content.res.Resources
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import com.xh.daily.R
import com.xh.questiontype.QTConfiguration
import com.xh.questiontype.QTHWHelper
import com.xh.questiontype.QTHelper
import com.xh.questiontype.bean.QTPhotoResultEntity
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTQuestionAnswer
import com.xh.questiontype.bean.QTResultEntity
import com.xh.questiontype.constants.QTConstants
import com.xh.questiontype.ext.ViewExt
import com.xh.questiontype.factor.QTDoingFactor
import com.xh.questiontype.factor.QTHandWriteViewFactor
import com.xh.questiontype.factor.QTPhotoFactor
import com.xh.questiontype.scene.QTBaseScene
import com.xh.questiontype.utils.AsyncStrokeTools
import com.xh.questiontype.utils.QTLogUtils
import com.xh.questiontype.utils.QTQuestionUtils
import com.xh.questiontype.utils.QTUtils
import com.xh.view.ToastUtil
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil
import com.zhitongyunle.xh_handwriting.HandWritingView
import com.zhitongyunle.xh_handwriting.HandWritingViewHelper
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.roundToInt

class QuestionDoingScene : QTBaseScene() {

    /**
     * Number labels of the fill-in rows, keyed by sub-question index; resetRadioBtnCheckedState
     * marks exactly the one whose key matches the chosen index as selected.
     */
    private var mRadioButtons: SparseArray<TextView>? = null
    /**
     * Handwriting boards currently on screen, keyed by sub-question index. saveStuWriting, the
     * bitmap getters and the editability checks all read from this array, so a board that is not
     * registered here is never saved or exported.
     */
    private var mHandWritingViews: SparseArray<HandWritingView>? = null
    /**
     * Sub-question whose board is in focus, or -1 when none is. saveStuWriting uses it to find
     * which board to copy, and it is only updated after a switch has finished.
     */
    private var mCurrentCheckIndex: Int = -1
    private var mQtDoingLl: LinearLayout? = null

    override fun layoutId(): Int {
        return R.layout.qt_layout_doing_scene
    }

    override fun initView() {
        // On a rebuild the same container is reused but emptied first, so children are not added
        // twice, and no sub-question counts as shown, so the builders fill it again.
        mQtDoingLl = if (mQtDoingLl == null) {
            mSceneRoot.findViewById(R.id.qt_doing_ll)
        } else {
            mQtDoingLl?.removeAllViews()
            mCurrentCheckIndex = -1
            mQtDoingLl
        }
        // Runs before any builder, because the builders fetch result entities by index and give up
        // when one is missing.
        initResultSparse()

        // Values not listed in any branch make initView throw; the listed no-op types build
        // nothing here.
        when (mQuestionContent.questionSystemType) {
            1 -> {
                //选择题
                initChoiceDoing()
            }
            3 -> {
                //基础填空题
                initCompletionSubDoing()
            }
            5 -> {
                //看图写词句
                initArtsDoing()
            }
            6 -> {
                //手写题
                initScienceDoing()
            }
            9 -> {
                initListeningDoing()
            }
            2, 4, 7, 10, 21, 22, 23 -> {
            }
            else -> {
                throw IllegalArgumentException("题目类型有误!请检查题目类型! ${mQuestionContent.questionSystemType}")
            }
        }
    }

    /**
     * Only the first answer entry is used for choice questions. The multi- or single-choice layout
     * writes the selection into the shared resultDataSparse.
     */
    private fun initChoiceDoing() {
        val qtQuestionAnswer = QTQuestionUtils.getQuestionAnswer(mCurrentQuestionEntity, 0)
            ?: return

        if (QTQuestionUtils.isMultiChoice(mQTQuestion)) {
            //多选题
            QTDoingFactor.initAddMultiChoiceLayout(
                mContext,
                mQtDoingLl,
                qtQuestionAnswer,
                mCurrentQuestionEntity.resultDataSparse,
                true
            )
        } else {
            //单选题
            QTDoingFactor.initAddSingleChoiceLayout(
                mContext,
                mQtDoingLl,
                qtQuestionAnswer,
                mCurrentQuestionEntity.resultDataSparse,
                true
            )
        }
    }

    /**
     * Builds one handwriting row per answer whose inputType is 3, under a divider line. Only the
     * first answer's inputType decides whether the whole layout is skipped.
     */
    private fun initCompletionSubDoing() {
        val answerFileList = mQuestionContent.answerFileList
        if (QTUtils.isListEmpty(answerFileList)) return

        //这里的答案只判断第一个的inputType
        if (answerFileList[0].inputType == 2) {
            //输入框不需要初始化布局
            return
        }

        //根据inputType初始化布局
        mRadioButtons = SparseArray()
        mHandWritingViews = SparseArray()
        initAddLine3()

        for (answer in answerFileList) {
            initAddCompletionSubInputWrite(answer)
        }

        //默认选中当前子题
        if (mCurrentCheckIndex == -1) {
            resetRadioBtnCheckedState(mCurrentQuestionEntity.selectedIndex)
        }

        //按下手写区域时切换选中的子题
        if (QTUtils.isSparseNotEmpty(mHandWritingViews)) {
            val size = mHandWritingViews!!.size()
            for (i in 0 until size) {
                val index = mHandWritingViews!!.keyAt(i)
                // Touching a board with a stroke-capable event moves focus to that row. The
                // listener returns false, so the board still receives the event and draws the
                // stroke.
                mHandWritingViews!![index].setOnTouchListener { _, event ->
                    if (event.actionMasked == MotionEvent.ACTION_DOWN && HandWritingViewHelper.canOperate(event)) {
                        resetRadioBtnCheckedState(index)
                    }
                    false
                }
            }
        }
    }

    /**
     * 重置item的选中状态
     * @param index
     */
    private fun resetRadioBtnCheckedState(index: Int) {
        if (mCurrentCheckIndex == index) return

        // Must run while mCurrentCheckIndex still names the old row, so the strokes of the board
        // being left are the ones saved.
        saveStuWriting()
        mCurrentQuestionEntity.selectedIndex = index

        mRadioButtons?.let {
            for (i in 0 until it.size()) {
                it.valueAt(i).isSelected = index == it.keyAt(i)
            }
        }

        //回调当前子题在当前大题中的索引
        try {
            val json = JSONObject()
            json.put("index", index)
            // The stem view receives a JSON object with the new index, for example {"index":2} for
            // the third sub-question.
            mStemView?.load(json.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Set last, so that everything above still sees the previous focus.
        mCurrentCheckIndex = index
    }

    /**
     * Copies the focused board's current strokes into the matching result entity's stuReply. It
     * does nothing when no board is in focus, when there are no result entities or boards, or when
     * either side is missing for that index.
     */
    private fun saveStuWriting() {
        val resultDataSparse = mCurrentQuestionEntity.resultDataSparse
        if (mCurrentCheckIndex == -1
                || QTUtils.isSparseEmpty(resultDataSparse)
                || QTUtils.isSparseEmpty(mHandWritingViews)
        ) {
            return
        }

        val hwView = mHandWritingViews!![mCurrentCheckIndex]
        val qtResultEntity = resultDataSparse[mCurrentCheckIndex]
        if (hwView == null || qtResultEntity == null) return

        val strokes = hwView.strokes
        if (QTUtils.IS_DEBUG) {
            QTLogUtils.i(TAG, "saveStuWriting() >>> $mCurrentCheckIndex" + "qtResultEntity.getStuReply() : ${qtResultEntity.stuReply}, strokes : $strokes")
        }

        qtResultEntity.stuReply = strokes
    }

    /**
     * 添加基础填空的手写作答布局
     */
    private fun initAddCompletionSubInputWrite(questionAnswer: QTQuestionAnswer) {
        // Only handwriting answers (inputType 3) get a row. Other input types are left to other
        // layouts.
        if (questionAnswer.inputType != 3) {
            //只添加手写白板
            return
        }
        val index = questionAnswer.index
        val qtResultEntity = QTQuestionUtils.getResultEntity(mCurrentQuestionEntity, index)
        if (qtResultEntity == null) {
            //索引越界,不处理
            return
        }

        val ll = View.inflate(mContext, R.layout.qt_item_completion_sub_write2, null) as LinearLayout
        val qtQuestionNumTV = ll.findViewById<TextView>(R.id.qt_item_question_num_btn)
        val qtAnswerImgTV = ll.findViewById<TextView>(R.id.qt_answer_img_tv)
        val qtAnswerImgMoveTV = ll.findViewById<TextView>(R.id.qt_answer_img_move_tv)
        val addSubtractRootLl = ll.findViewById<LinearLayout>(R.id.add_subtract_root_ll)
        val qtAddBtn = ll.findViewById<RadioButton>(R.id.qt_add_btn)
        val qtSubtractBtn = ll.findViewById<RadioButton>(R.id.qt_subtract_btn)
        val qtWriteRootFL = ll.findViewById<FrameLayout>(R.id.qt_write_root_fl)
        val qtHWView = ll.findViewById<HandWritingView>(R.id.qt_hand_writing_hwv)
        qtHWView.minimumHeight = QTHandWriteViewFactor.sDefSubHeight
        //设置HW为蓝色
        QTHWHelper.resetHW(qtHWView, QTConstants.PenColor.BLUE, QTConstants.PenColor.BLUE)
        // Labels are one-based, so sub-question index 0 shows "1".
        val qtQuestionNum = (index + 1).toString()
        qtQuestionNumTV.text = qtQuestionNum

        val qtAnswerImg = QTQuestionUtils.getQTAnswerImg(mQuestionContent, questionAnswer)
        if (qtAnswerImg != null) {
            ViewExt.visible(qtAnswerImgTV)
            QTDoingFactor.initAnswerImg(
                qtHWView, qtAnswerImgTV, qtAnswerImgMoveTV, qtWriteRootFL, qtResultEntity,
                qtAnswerImg.answerImgUrl, qtAnswerImg.answerImgWidth,
                qtAnswerImg.answerImgHeight, 2
            )
        } else {
            ViewExt.gone(qtAnswerImgTV)
        }

        //恢复已作答的笔迹
        AsyncStrokeTools.asyncRestoreStroke(qtHWView, index, QTHandWriteViewFactor.sDefSubHeight, false, qtResultEntity.stuReply)

        //设置添加监听
        QTHandWriteViewFactor.addHWChangedAndGeometryListener(qtHWView, qtResultEntity, 258)

        //显示增减书写区域按钮
        ViewExt.visible(addSubtractRootLl)
        // Both buttons step the board height using sDefSubHeight as the unit; see
        // getCurrentHeightLevel.
        ViewExt.onClick(qtAddBtn) { addWriteArea(qtHWView, QTHandWriteViewFactor.sDefSubHeight) }
        ViewExt.onClick(qtSubtractBtn) { subtractWriteArea(qtHWView, QTHandWriteViewFactor.sDefSubHeight) }

        // Registration and adding happen together, so only rows that are actually shown can be
        // found by index.
        if (mQtDoingLl != null) {
            mHandWritingViews?.put(index, qtHWView)
            mRadioButtons?.put(index, qtQuestionNumTV)
            mQtDoingLl?.addView(ll)
        }
    }

    /*========================================================       看图写词句 start      ========================================================*/

    private fun initArtsDoing() {
        // 有输入框类型的答案时不初始化手写布局
        val answerFileList = mQuestionContent.answerFileList
        // The return inside forEach leaves initArtsDoing itself, so a single typed-input answer
        // anywhere in the list means no writing area is built.
        if (!QTUtils.isListEmpty(answerFileList)) {
            answerFileList.forEach {
                if (it.inputType == 2) {
                    return
                }
            }
        }

        initScienceDoing()
    }

    /*========================================================       看图写词句 end      ========================================================*/

    /*========================================================       科学样式SCIENCE start      ========================================================*/

    private fun initScienceDoing() {
        // Shows the board of the sub-question the entity last had selected.
        initAddScienceInputWrite(mCurrentQuestionEntity.selectedIndex)
    }

    /**
     * Shows a single answer area for one sub-question, replacing whatever the container held. It
     * is a no-op if that sub-question is already shown or the container is missing. Only inputType
     * 3 answers get an area.
     */
    private fun initAddScienceInputWrite(index: Int) {
        if (mQtDoingLl == null || mCurrentCheckIndex == index) return
        val questionAnswer = QTQuestionUtils.getQuestionAnswer(mQuestionContent, index)
        if (questionAnswer == null || questionAnswer.inputType != 3) {
            //暂时只支持手写和拍照两种答案类型
            return
        }
        val qtResultEntity = QTQuestionUtils.getResultEntity(mCurrentQuestionEntity, index) ?: return
        // The global input mode picks between writing only (1), photo only (2) and writing with a
        // photo switch (3); any other value falls back to writing.
        val view = when (QTConfiguration.getInputWriteAnswerMode()) {
            1 -> {
                // 纯手写:只有手写录入模式
                initScienceWriteLayout(
                    index, questionAnswer,
                    qtResultEntity, R.layout.qt_item_science_write2
                )
            }
            2 -> {
                // 纯拍照:只有拍照录入模式
                initSciencePhotoLayout(index, questionAnswer, qtResultEntity, false)
            }
            3 -> {
                // 手写拍照:有拍照录入模式,也有手写录入模式
                if (QTUtils.isListNotEmpty(qtResultEntity.photoStuReply)) {
                    // 如果有图片,显示拍照模式
                    initSciencePhotoLayout(index, questionAnswer, qtResultEntity, true)
                } else {
                    initScienceWriteOrPhotoLayout(index, questionAnswer, qtResultEntity)
                }
            }
            else -> {
                // 默认是手写
                initScienceWriteLayout(
                    index, questionAnswer,
                    qtResultEntity, R.layout.qt_item_science_write2
                )
            }
        }
        // The new view is built before the old one is removed. This lets initScienceWriteLayout
        // save the previous board's strokes while mCurrentCheckIndex still points to it.
        mQtDoingLl?.apply {
            removeAllViews()
            addView(view)
        }
        // Focus is recorded only after the area is on screen.
        mCurrentCheckIndex = index
    }

    /**
     * 科学类型的手写布局
     */
    private fun initScienceWriteLayout(
            index: Int, questionAnswer: QTQuestionAnswer,
            qtResultEntity: QTResultEntity, layoutId: Int
    ): View {

        // Saves the board being replaced while mCurrentCheckIndex still names it.
        saveStuWriting()

        val ll = View.inflate(mContext, layoutId, null) as LinearLayout
        val qtQuestionNum = ll.findViewById<TextView>(R.id.qt_item_question_num_btn)
        val addSubtractRootLl = ll.findViewById<LinearLayout>(R.id.add_subtract_root_ll)
        val qtAddBtn = ll.findViewById<RadioButton>(R.id.qt_add_btn)
        val qtSubtractBtn = ll.findViewById<RadioButton>(R.id.qt_subtract_btn)
        val qtAnswerImgTV = ll.findViewById<TextView>(R.id.qt_answer_img_tv)
        val qtAnswerImgMoveTV = ll.findViewById<TextView>(R.id.qt_answer_img_move_tv)
        val qtHWView = ll.findViewById<HandWritingView>(R.id.qt_hand_writing_hwv)
        val qtWriteRootFL = ll.findViewById<FrameLayout>(R.id.qt_write_root_fl)

        qtHWView.minimumHeight = QTHandWriteViewFactor.sDefScienceHeight
        //设置HW为蓝色
        QTHWHelper.resetHW(qtHWView, QTConstants.PenColor.BLUE, QTConstants.PenColor.BLUE)

        val questionNum = (index + 1).toString()
        qtQuestionNum.text = questionNum
        // In this single-area layout the one label shown is always marked selected.
        qtQuestionNum.isSelected = true

        val qtAnswerImg = QTQuestionUtils.getQTAnswerImg(mQuestionContent, questionAnswer)
        if (qtAnswerImg != null) {
            ViewExt.visible(qtAnswerImgTV)
            QTDoingFactor.initAnswerImg(
                qtHWView, qtAnswerImgTV, qtAnswerImgMoveTV, qtWriteRootFL,
                qtResultEntity, qtAnswerImg.answerImgUrl, qtAnswerImg.answerImgWidth,
                qtAnswerImg.answerImgHeight, 2
            )
        } else {
            ViewExt.gone(qtAnswerImgTV)
        }

        AsyncStrokeTools.asyncRestoreStroke(
            qtHWView, index, QTHandWriteViewFactor.sDefScienceHeight,
            false, qtResultEntity.stuReply
        )

        //设置答案改变监听
        QTHandWriteViewFactor.addHWChangedAndGeometryListener(qtHWView, qtResultEntity, 258)

        // The array may have been set to null by changeAnswerModeLayout, so it is recreated before
        // the new board is registered.
        if (mHandWritingViews == null) {
            mHandWritingViews = SparseArray()
        }
        mHandWritingViews?.put(index, qtHWView)

        ViewExt.visible(addSubtractRootLl)
        // Resize steps here use sDefScienceHeight, the science default height, as the unit.
        ViewExt.onClick(qtAddBtn) { addWriteArea(qtHWView, QTHandWriteViewFactor.sDefScienceHeight) }
        ViewExt.onClick(qtSubtractBtn) { subtractWriteArea(qtHWView, QTHandWriteViewFactor.sDefScienceHeight) }

        return ll
    }

    /**
     * 拍照模式:仅拍照或者手写拍照两种
     * @param isShowWrite 是否可切换手写
     */
    private fun initSciencePhotoLayout(
            index: Int, questionAnswer: QTQuestionAnswer,
            qtResultEntity: QTResultEntity, isShowWrite: Boolean
    ): View {

        val changeToWriteClick: () -> Unit = {
            changeAnswerModeLayout(index, questionAnswer, qtResultEntity, 1)
        }
        // Tap handler for taking a photo. At most two photos are kept; a third attempt shows a
        // toast and stops.
        val takePhotoClickListener = fun(rootLl: LinearLayout, view: View) {
            val photoStuReply = qtResultEntity.photoStuReply
            if (QTUtils.isListNotEmpty(photoStuReply)
                    && photoStuReply!!.size >= 2
            ) {
                ToastUtil.showLong(mContext, "最多上传2张")
                return
            }

            QTHelper.getInputWriteAnswerModeListener(view)?.run {
                // The new photo's slot is the current photo count. For example, with one photo
                // stored, the request uses slot 1.
                val inputWriteIndex = if (QTUtils.isListEmpty(photoStuReply)) {
                    0
                } else {
                    photoStuReply!!.size
                }
                // The callback is accepted only if its question id, sub-question and slot all
                // match the request. A result for any other request is ignored.
                takePhoto(mQuestionContent.questionId, index, inputWriteIndex) { questionId, pos, takePhotoIndex, filePath, imgWidth, imgHeight ->
                    if (filePath != null && filePath.isNotEmpty()
                            && mQuestionContent.questionId == questionId
                            && index == pos
                            && inputWriteIndex == takePhotoIndex) {

                        // Pixel sizes are turned into layout units. For example, a 1080-pixel-wide
                        // image with a ratio of 2.0 is stored as 540.
                        val adaptationRadio = if (TextViewAdaptationUtil.isNoteCreatedNewVersion()) TextViewAdaptationUtil.getAdaptationRadio() else Resources.getSystem().displayMetrics.density
                        val qtPhotoResultEntity = QTPhotoResultEntity(
                            filePath, (1.0f * imgWidth / adaptationRadio).roundToInt(),
                            (1.0f * imgHeight / adaptationRadio).roundToInt(), "", ""
                        )
                        // The edit view and the change notification only follow when the entity
                        // accepts the photo.
                        if (qtResultEntity.addPhotoStuReply(qtPhotoResultEntity)) {
                            QTPhotoFactor.initAddEditPhotoAnswerView(
                                1,
                                qtResultEntity, qtPhotoResultEntity, rootLl
                            )
                            getChangeListener()?.onChange(
                                mQTQuestion, 2097154,
                                qtResultEntity
                            )
                        }
                    }
                }
            }
        }

        // Both the write-switch action and the photo action are handed to the factory, which wires
        // them to the layout's controls.
        return QTPhotoFactor.initSciencePhotoEditLayout(
            mContext, index, qtResultEntity,
            1, true,
            isShowWrite, true, changeToWriteClick, takePhotoClickListener
        )
    }

    /**
     * 科学类型手写+拍照布局
     */
    private fun initScienceWriteOrPhotoLayout(
            index: Int, questionAnswer: QTQuestionAnswer,
            qtResultEntity: QTResultEntity
    ): View {
        val ll = initScienceWriteLayout(
            index, questionAnswer,
            qtResultEntity, R.layout.qt_item_science_write_with_photo_mode
        )

        val photoTV = ll.findViewById<TextView>(R.id.qt_photo_tv)
        photoTV?.let { ViewExt.onClick(it) { changeAnswerModeLayout(index, questionAnswer, qtResultEntity, 2) } }

        return ll
    }

    /**
     * Swaps one sub-question between photo answering (2) and writing answering (1, or any other
     * value). It discards the reply kept for the mode being left and notifies the change listener
     * with a code chosen per direction.
     */
    private fun changeAnswerModeLayout(
            index: Int,
            questionAnswer: QTQuestionAnswer,
            qtResultEntity: QTResultEntity,
            answerMode: Int
    ) {
        // The array is dropped before the new layout is built. Because of this, the saveStuWriting
        // call inside initScienceWriteLayout returns early, and strokes from the discarded board
        // are not written back into the stuReply that was just cleared.
        mHandWritingViews?.run {
            clear()
            mHandWritingViews = null
        }

        val view: View
        val answerModeChanged: Int
        when (answerMode) {
            2 -> {
                QTLogUtils.i(TAG, "[" + index + "] 切换到拍照答题！")
                // Entering photo mode throws away the written answer.
                qtResultEntity.stuReply = ""
                answerModeChanged = 258
                view = initSciencePhotoLayout(index, questionAnswer, qtResultEntity, true)
            }
            1 -> {
                QTLogUtils.i(TAG, "[" + index + "] 切换到手写答题！")
                // Entering writing mode throws away the photos.
                qtResultEntity.photoStuReply = null
                answerModeChanged = 2097154
                view = initScienceWriteOrPhotoLayout(index, questionAnswer, qtResultEntity)
            }
            else -> {
                QTLogUtils.i(TAG, "[" + index + "] 切换到手写答题！")
                qtResultEntity.photoStuReply = null
                answerModeChanged = 2097154
                view = initScienceWriteOrPhotoLayout(index, questionAnswer, qtResultEntity)
            }
        }

        mQtDoingLl?.let {
            it.removeAllViews()
            it.addView(view)
        }

        getChangeListener()?.onChange(mQTQuestion, answerModeChanged, qtResultEntity)
    }

    /*========================================================         科学样式SCIENCE   END    ========================================================*/

    /*========================================================         听力练习   START    ========================================================*/

    private fun initListeningDoing() {
        listeningOperation(mQtDoingLl)
    }

    /*========================================================         听力练习   END    ========================================================*/

    /**
     * 单独处理QTResultEntity
     */
    private fun initResultSparse() {

        val questionSystemType = mQuestionContent.questionSystemType
        val fillAnswer = 10 == questionSystemType
        val answerFileList = mQuestionContent.answerFileList
        if (QTUtils.isListEmpty(answerFileList)) {
            return
        }

        val len = answerFileList.size
        var resultDataSparse = mCurrentQuestionEntity.resultDataSparse
        // An empty or missing array is replaced by a new one sized to the answer count and stored
        // on the entity, so later lookups share it.
        if (QTUtils.isSparseEmpty(resultDataSparse)) {
            resultDataSparse = SparseArray(len)
            mCurrentQuestionEntity.resultDataSparse = resultDataSparse
        }

        for (i in 0 until len) {
            val qtAnswer = answerFileList[i]
            var qtResultEntity = resultDataSparse[i]
            if (qtResultEntity == null) {
                qtResultEntity = QTResultEntity()
                qtResultEntity.setIndex(qtAnswer.index)
                qtResultEntity.setInputType(qtAnswer.inputType)

                // For system type 10 a new entity starts with the answer's content as its reply;
                // for every other type it starts with an empty reply.
                if (fillAnswer) {
                    qtResultEntity.setStuReply(qtAnswer.answerContent)
                } else {
                    qtResultEntity.setStuReply("")
                }

                resultDataSparse.put(i, qtResultEntity)
            }
        }
    }

    /**
     * True as soon as any registered board reports itself editable; false when there are no
     * boards.
     */
    override fun isEditable(): Boolean {
        if (QTUtils.isSparseNotEmpty(mHandWritingViews)) {

            val size = mHandWritingViews!!.size()
            for (i in 0 until size) {
                val index = mHandWritingViews!!.keyAt(i)
                if (mHandWritingViews!![index].isEditable) return true
            }
        }
        return false
    }

    /**
     * Same scan as isEditable, using the boards' geometry-editing flag.
     */
    override fun isGeometryEditable(): Boolean {
        if (QTUtils.isSparseNotEmpty(mHandWritingViews)) {

            val size = mHandWritingViews!!.size()

            for (i in 0 until size) {
                val index = mHandWritingViews!!.keyAt(i)
                if (mHandWritingViews!![index].isGeometryEditable) return true
            }
        }
        return false
    }

    override fun getQuestion(): QTQuestion {
        // The focused board's latest strokes are saved first, so the returned question includes
        // them; proofreading and hiding the keyboard follow.
        saveStuWriting()
        QTDoingFactor.autoProofread(mQTQuestion)
        hideKeyboard()
        return super.getQuestion()
    }

    /**
     * Returns one entry per result entity, in key order. An entry is the board's bitmap when the
     * reply is not empty and a board exists for that key, and null otherwise. For example, three
     * slots with only slot 1 answered give [null, bitmap, null]. The whole result is null for
     * non-handwriting subjects or when nothing is registered.
     */
    override fun getStuReplyListBitmap(): List<Bitmap?>? {
        val resultDataSparse = mCurrentQuestionEntity.resultDataSparse
        if (!QTQuestionUtils.isHWSubject(mCurrentQuestionEntity)
                || QTUtils.isSparseEmpty(resultDataSparse) || QTUtils.isSparseEmpty(mHandWritingViews)) return null

        val list = ArrayList<Bitmap?>(resultDataSparse.size())
        val size = resultDataSparse.size()
        for (i in 0 until size) {
            val index = resultDataSparse.keyAt(i)
            val qtResultEntity = resultDataSparse[index]
            val handWritingView = mHandWritingViews!![index]
            if (!QTQuestionUtils.isStuReplyEmpty(mQuestionContent, qtResultEntity) && handWritingView != null) {
                list.add(handWritingView.bitmap)
            } else {
                list.add(null)
            }
        }
        return list
    }

    /**
     * Returns null, and logs, when no board is registered for the index. It also returns null when
     * the reply is empty, so an unanswered area produces no image.
     */
    override fun getStuReplyBitmap(index: Int): Bitmap? {
        if (!QTQuestionUtils.isHWSubject(mCurrentQuestionEntity) || QTUtils.isSparseEmpty(mHandWritingViews)) {
            return null
        }
        return if (mHandWritingViews!![index] == null) {
            QTLogUtils.e("索引越界！：$index")
            null
        } else {
            val qtResultEntity = getResultEntity(index)
            if (qtResultEntity == null || TextUtils.isEmpty(qtResultEntity.stuReply)) {
                //如果作答区域为空或者没有作答那就不需要发送图片
                null
            } else {
                mHandWritingViews!![index].bitmap
            }
        }
    }

    private fun initAddLine3() {
        // Inflates the divider straight into the container as its first child.
        View.inflate(mContext, R.layout.qt_item_line_3dp, mQtDoingLl)
    }

    /**
     * Host callback when the current sub-question changes. Fill-in questions move focus only if
     * that sub-question uses a handwriting board. Types 5 and 6 rebuild the single answer area for
     * the new index.
     */
    override fun change(qIndex: Int, index: Int) {
        super.change(qIndex, index)
        if (mQuestionContent == null) return
        if (QTUtils.IS_DEBUG) {
            QTLogUtils.i(TAG, "change() >>> qIndex = [$qIndex], index = [$index]")
        }
        when (mQuestionContent.questionSystemType) {
            3 -> {
                //基础填空题
                if (QTQuestionUtils.isQTQuestionAnswerInputType(mQuestionContent, index, 3)) {
                    resetRadioBtnCheckedState(index)
                }
            }
            5 -> {
                //看图写词句
                initAddScienceInputWrite(index)
            }
            6 -> {
                //手写题
                initAddScienceInputWrite(index)
            }
            else -> {}
        }
    }

    /**
     * 释放资源
     */
    override fun release() {
        // Only the contents of the arrays are cleared; the fields keep their empty arrays.
        super.release()

        mRadioButtons?.clear()
        mHandWritingViews?.clear()
    }

    /**
     * Grows the board by one step of levelHeight, up to six steps. A non-positive step falls back
     * to the science default height. For example, with a step of 200 and a height of 650 (level
     * 3), the new height is 800.
     */
    fun addWriteArea(handWritingView: HandWritingView, levelHeight: Int) {
        var levelHeight = levelHeight
        if (levelHeight <= 0) {
            levelHeight = QTHandWriteViewFactor.sDefScienceHeight
        }

        var currentHeightLevel = getCurrentHeightLevel(handWritingView, levelHeight)

        val maxLevel = 6
        if (currentHeightLevel == maxLevel) {
            Toast.makeText(handWritingView.context, "已达最大高度!", Toast.LENGTH_SHORT).show()
            return
        }

        QTHandWriteViewFactor.resetHandWritingHeight(handWritingView, levelHeight * (if (++currentHeightLevel > maxLevel) maxLevel else currentHeightLevel))
    }

    /**
     * The lower bound is the height the existing strokes need, so shrinking never cuts off written
     * content.
     */
    fun subtractWriteArea(handWritingView: HandWritingView, levelHeight: Int) {
        subtractWriteAreaByMinHeight(handWritingView, levelHeight, HandWritingViewHelper.getStrokeHeight(handWritingView.strokes))
    }

    /**
     * Shrinks the board by one step of levelHeight, but not below one step, and refuses with a
     * toast if the strokes need more than the new height. For example, with a step of 200 and a
     * height of 650 (level 3), the target is 400. If the strokes reach 450, the board keeps its
     * size.
     */
    fun subtractWriteAreaByMinHeight(handWritingView: HandWritingView, levelHeight: Int, minHeight: Int) {
        var levelHeight = levelHeight
        if (levelHeight <= 0) {
            levelHeight = QTHandWriteViewFactor.sDefScienceHeight
        }
        var currentHeightLevel = getCurrentHeightLevel(handWritingView, levelHeight)

        val minLevel = 1
        if (currentHeightLevel == minLevel) {
            Toast.makeText(handWritingView.context, "已达最小高度!", Toast.LENGTH_SHORT).show()
            return
        }

        val newHeight = levelHeight * (if (--currentHeightLevel < minLevel) minLevel else currentHeightLevel)

        if (minHeight > newHeight) {
            Toast.makeText(handWritingView.context, "再减,笔迹就看不完整了呦!", Toast.LENGTH_SHORT).show()
            return
        }

        QTHandWriteViewFactor.resetHandWritingHeight(handWritingView, newHeight)
    }

    /**
     * Maps the board height to a whole number of steps, rounded down and clamped to 1..6. For
     * example, with a step of 200, a height of 399 is level 1, 400 is level 2, and 1300 is level
     * 6.
     */
    private fun getCurrentHeightLevel(qtHWView: HandWritingView, heightLevel: Int): Int {
        val totalHeight = qtHWView.getmHeight()
        //按每级高度划分为1到6级
        return when {
            totalHeight < heightLevel * 2 -> 1
            totalHeight < heightLevel * 3 -> 2
            totalHeight < heightLevel * 4 -> 3
            totalHeight < heightLevel * 5 -> 4
            totalHeight < heightLevel * 6 -> 5
            else -> 6
        }
    }

    companion object {
        private const val TAG = "QTDoingScene"
    }
}

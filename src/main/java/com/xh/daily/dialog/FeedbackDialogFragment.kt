/*
 * Shows a fixed-width feedback dialog in which the user picks one question issue and one product
 * issue, optionally adds free text, and passes the result to a callback. Each issue can come from
 * tags built from the config list or from fixed text options. The open helper stores the options
 * list and the callback on a new instance before showing it. initView builds both tag groups from
 * that list and wires every option. Each group keeps its chosen text and its highlighted view in
 * local variables shared by its click handlers. Confirm checks both groups in order and only then
 * dismisses the dialog and calls the callback.
 */
package com.xh.daily.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.xh.daily.R
import com.xh.daily.baseview.BaseDialogFragment
import com.xh.daily.network.response.FeedbackConfigItem
import com.xh.daily.utils.toast
import com.xh.daily.view.tagflowlayout.AbstractTagAdapter
import com.xh.daily.view.tagflowlayout.FlowLayout
import com.xh.daily.view.tagflowlayout.TagFlowLayout
import com.xh.dict.common.wrapper.shakeClickNoMsg
import com.xh.questiontype.ext.ViewExt.gone
import com.xh.questiontype.ext.ViewExt.visible
import com.xh.xhcore.common.util.XHKeyBoardUtil

class FeedbackDialogFragment : BaseDialogFragment() {
    /**
     * Receives the question choice, product choice, question free text and product free text, in
     * that order. It is invoked only after every confirm check passes, and only after dismiss.
     */
    var block: ((String?, String?, String?, String?) -> Unit)? = null
    /**
     * Index 0 feeds the question tags and index 1 feeds the product tags. Entries beyond index 1
     * are never read.
     */
    var data: List<FeedbackConfigItem>? = null

    companion object {
        fun open(
            manager: FragmentManager,
            data: List<FeedbackConfigItem>,
            block: (String?, String?, String?, String?) -> Unit
        ) {
            // block and data are assigned on the new instance before show is called.
            val fragment = FeedbackDialogFragment()
            fragment.block = block
            fragment.data = data
            fragment.show(manager)
        }
    }

    override fun getLayoutId() = R.layout.dialog_feedback

    /**
     * Runs after super.onStart, so the dialog's window already exists. The width is fixed to the
     * dp_600 dimension and the height wraps the content. With no dialog or no window, the layout
     * is left untouched.
     */
    override fun onStart() {
        super.onStart()
        dialog?.let {
            val window = it.window ?: return

            // 获取并设置布局参数
            val params = window.attributes.apply {
                // 设置宽度
                width = resources.getDimensionPixelSize(R.dimen.dp_600)
                // 设置高度为自动适应内容
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }

            // 应用设置
            window.attributes = params
        }
    }

    override fun initView() {
        // content belongs to the question group and content2 to the product group. Each box is
        // shown only while its group's choice is "其他", but confirm reads both texts whether or not
        // they are visible.
        var content: EditText? = rootView?.findViewById(R.id.et_content)
        var content2: EditText? = rootView?.findViewById(R.id.et_content2)

        // Hold the chosen option text for each group. Null means nothing has been chosen yet,
        // which confirm rejects.
        var questionStr: String? = null
        var productStr: String? = null
        // 题目、产品两组选项各自当前选中的视图（标签与固定选项共用）
        var questionView: View? = null
        var productView: View? = null

        var tlQuestion: TagFlowLayout? = rootView?.findViewById(R.id.tl_question)
        var tlProduct: TagFlowLayout? = rootView?.findViewById(R.id.tl_product)
        // The first config item fills the question tags and the second fills the product tags.
        // With a single item, the product choice comes from the fixed options below.
        if ((data?.size ?: 0) > 0) {
            // The click listener looks up its position in this same list, so the stored choice is
            // exactly the text the clicked tag displays.
            var defaultType = data?.get(0)?.options
            tlQuestion?.setMaxSelectCount(1)
            tlQuestion?.adapter = object : AbstractTagAdapter<String?>(defaultType) {
                override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                    var tagTextView = LayoutInflater.from(parent?.context)
                        .inflate(R.layout.item_feedback, parent, false)
                    tagTextView.findViewById<TextView>(R.id.tv_feedback).text = t ?: ""
                    return tagTextView
                }
            }
            tlQuestion?.setOnTagClickListener { element, position, parent ->
                questionStr = defaultType?.get(position)
                if (questionStr == "其他") {
                    content?.visible()
                } else {
                    content?.gone()
                }
                // Clearing the previous view first keeps at most one highlighted view per group,
                // whether the old choice was a tag or a fixed option.
                questionView?.isSelected = false
                element.isSelected = true
                questionView = element
                true
            }
        }

        // Follows the question-group pattern, but writes productStr and productView and toggles
        // content2.
        if ((data?.size ?: 0) > 1) {
            var defaultType = data?.get(1)?.options
            tlProduct?.setMaxSelectCount(1)
            tlProduct?.adapter = object : AbstractTagAdapter<String?>(defaultType) {
                override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                    var tagTextView = LayoutInflater.from(parent?.context)
                        .inflate(R.layout.item_feedback, parent, false)
                    tagTextView.findViewById<TextView>(R.id.tv_feedback).text = t ?: ""
                    return tagTextView
                }
            }
            tlProduct?.setOnTagClickListener { element, position, parent ->
                productStr = defaultType?.get(position)
                if (productStr == "其他") {
                    content2?.visible()
                } else {
                    content2?.gone()
                }
                productView?.isSelected = false
                element.isSelected = true
                productView = element
                true
            }
        }

        var tvConfirm: TextView? = rootView?.findViewById(R.id.tv_confirm)
        var tvCancel: TextView? = rootView?.findViewById(R.id.tv_cancel)

        var tvEassy: TextView? = rootView?.findViewById(R.id.tv_eassy)
        var tvHard: TextView? = rootView?.findViewById(R.id.tv_hard)
        var tvError: TextView? = rootView?.findViewById(R.id.tv_error)
        var tvUnclear: TextView? = rootView?.findViewById(R.id.tv_unclear)
        var tvUnuse: TextView? = rootView?.findViewById(R.id.tv_unuse)
        var tvOther: TextView? = rootView?.findViewById(R.id.tv_other)

        var tvInconvenient: TextView? = rootView?.findViewById(R.id.tv_inconvenient)
        var tvIncomplete: TextView? = rootView?.findViewById(R.id.tv_incomplete)
        var tvDissatisfied: TextView? = rootView?.findViewById(R.id.tv_dissatisfied)
        var tvOther2: TextView? = rootView?.findViewById(R.id.tv_other2)

        // The fixed options share questionView with the tags, so one highlight covers both groups.
        // Each also stores its text as the choice, and only "其他" reveals the free-text box.
        tvEassy?.shakeClickNoMsg {
            // Clicking the option that is already chosen does nothing. A choice therefore cannot
            // be cleared by tapping it again, and the text box keeps its current state.
            if (it == questionView) return@shakeClickNoMsg
            questionView?.isSelected = false
            tvEassy.isSelected = true
            questionView = tvEassy
            questionStr = tvEassy.text.toString()
            content?.gone()
        }
        tvHard?.shakeClickNoMsg {
            if (it == questionView) return@shakeClickNoMsg
            questionView?.isSelected = false
            tvHard.isSelected = true
            questionView = tvHard
            questionStr = tvHard.text.toString()
            content?.gone()
        }
        tvError?.shakeClickNoMsg {
            if (it == questionView) return@shakeClickNoMsg
            questionView?.isSelected = false
            tvError.isSelected = true
            questionView = tvError
            questionStr = tvError.text.toString()
            content?.gone()
        }
        tvUnclear?.shakeClickNoMsg {
            if (it == questionView) return@shakeClickNoMsg
            questionView?.isSelected = false
            tvUnclear.isSelected = true
            questionView = tvUnclear
            questionStr = tvUnclear.text.toString()
            content?.gone()
        }
        tvUnuse?.shakeClickNoMsg {
            if (it == questionView) return@shakeClickNoMsg
            questionView?.isSelected = false
            tvUnuse.isSelected = true
            questionView = tvUnuse
            questionStr = tvUnuse.text.toString()
            content?.gone()
        }
        tvOther?.shakeClickNoMsg {
            if (it == questionView) return@shakeClickNoMsg
            questionView?.isSelected = false
            tvOther.isSelected = true
            questionView = tvOther
            questionStr = tvOther.text.toString()
            content?.visible()
        }

        // The product fixed options mirror the question ones: they share productView with the
        // product tags and toggle content2 instead of content.
        tvInconvenient?.shakeClickNoMsg {
            if (it == productView) return@shakeClickNoMsg
            productView?.isSelected = false
            tvInconvenient.isSelected = true
            productView = tvInconvenient
            productStr = tvInconvenient.text.toString()
            content2?.gone()
        }
        tvIncomplete?.shakeClickNoMsg {
            if (it == productView) return@shakeClickNoMsg
            productView?.isSelected = false
            tvIncomplete.isSelected = true
            productView = tvIncomplete
            productStr = tvIncomplete.text.toString()
            content2?.gone()
        }
        tvDissatisfied?.shakeClickNoMsg {
            if (it == productView) return@shakeClickNoMsg
            productView?.isSelected = false
            tvDissatisfied.isSelected = true
            productView = tvDissatisfied
            productStr = tvDissatisfied.text.toString()
            content2?.gone()
        }
        tvOther2?.shakeClickNoMsg {
            if (it == productView) return@shakeClickNoMsg
            productView?.isSelected = false
            tvOther2.isSelected = true
            productView = tvOther2
            productStr = tvOther2.text.toString()
            content2?.visible()
        }

        // Tapping either text box explicitly opens the soft keyboard for that box through
        // XHKeyBoardUtil.
        content?.shakeClickNoMsg {
            XHKeyBoardUtil.openKeybord(
                content,
                context
            )
        }
        content2?.shakeClickNoMsg {
            XHKeyBoardUtil.openKeybord(
                content2,
                context
            )
        }

        tvCancel?.shakeClickNoMsg {
            dismiss()
        }
        // The checks run in this order: question choice, question text when the choice is "其他",
        // product choice, product text when the choice is "其他". The first failure shows a toast
        // and returns, leaving the dialog open. For example, a question choice of "其他" with an
        // empty box shows a toast, focuses content and skips the product checks.
        tvConfirm?.setOnClickListener {
            var questionText = content?.text?.toString()
            var productText = content2?.text?.toString()
            if (questionStr.isNullOrEmpty()) {
                "请选择题目问题".toast()
                return@setOnClickListener
            }
            if (questionStr == "其他") {
                if (questionText.isNullOrEmpty()) {
                    "请输入题目具体感受".toast()
                    content?.requestFocus()
                    return@setOnClickListener
                }
            }

            if (productStr.isNullOrEmpty()) {
                "请选择产品问题".toast()
                return@setOnClickListener
            }
            if (productStr == "其他") {
                if (productText.isNullOrEmpty()) {
                    "请输入产品具体感受".toast()
                    content2?.requestFocus()
                    return@setOnClickListener
                }
            }

            // The dialog is dismissed before the callback runs. Both texts are passed even when
            // their box is hidden, so the caller gets whatever was typed before the user switched
            // away from "其他".
            dismiss()
            block?.invoke(questionStr, productStr, questionText, productText)
        }
    }
}

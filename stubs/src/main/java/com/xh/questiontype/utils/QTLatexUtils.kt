// Stand-in for the question-type library's QTLatexUtils: LaTeX answers as text.
package com.xh.questiontype.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import com.xh.questiontype.bean.QTQuestionAnswer

/** Formulas are not rendered: the answer's LaTeX is appended as text. */
object QTLatexUtils {
    fun appendLatexAnswerSpan(ssb: SpannableStringBuilder, answer: QTQuestionAnswer, textSize: Float) {
        val start = ssb.length
        ssb.append(JsoupBuilderUtils.fromHtml(answer.answerContent))
        ssb.setSpan(AbsoluteSizeSpan(textSize.toInt(), true), start, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

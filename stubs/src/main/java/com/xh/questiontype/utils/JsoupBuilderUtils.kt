// Stand-in for the question-type library's JsoupBuilderUtils: HTML to displayable text.
package com.xh.questiontype.utils

import android.text.Html
import android.widget.TextView

/** Uses Android's Html.fromHtml; LaTeX inside the HTML stays as its source text. */
object JsoupBuilderUtils {
    fun fromHtml(html: String?): CharSequence =
        if (html.isNullOrEmpty()) "" else Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT).trimEnd()

    /** Sets [html] as text on [textView]; a [color] of 0 keeps the view's colour. */
    fun fromAnswerBuilder(textView: TextView, color: Int, html: String?, textSize: Int) {
        textView.textSize = textSize.toFloat()
        if (color != 0) textView.setTextColor(color)
        textView.text = fromHtml(html)
    }
}

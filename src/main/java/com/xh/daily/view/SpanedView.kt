/*
 * Shows a question answer in this text view at a fixed size of 22, in one of three ways: rich text
 * with images scaled to fit, a position prefix followed by a LaTeX span, or labelled rich text.
 * Image scaling rewrites each <img> tag's width, height and inline style so that an image wider
 * than the available width is shrunk to it, keeping its aspect ratio. A separate width estimate
 * measures the text on a worker thread. It then adds the rendered width of each embedded LaTeX
 * span, less one object replacement character, and returns the result on the main thread.
 */
package com.xh.daily.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.daltezo.text.utils.ImgUtils
import com.xh.daily.R
import com.xh.questiontype.bean.QTQuestionAnswer
import com.xh.questiontype.format.QTMatchResult
import com.xh.questiontype.utils.JsoupBuilderUtils
import com.xh.questiontype.utils.QTLatexUtils
import com.xh.questiontype.utils.QTRichTextUtils
import com.xh.questiontype.utils.QTStringUtils
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil
import com.xh.xhcore.common.http.archi.ThreadUtil
import java.util.Locale
import java.util.regex.Pattern

@SuppressLint("AppCompatCustomView")
class SpanedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Width of one U+FFFC character at the current paint size. It is set in setContent and read by
     * modifyWidth, so it stays zero until setContent has run.
     */
    private var objWidth = 0f

    fun setContent(
        answer: QTQuestionAnswer,
        position: String,
        viewWidth: Int,
        isImg: Boolean? = false
    ) {
        // The size is set before objWidth is measured, so the placeholder width matches the size
        // of 22 that the content is rendered at.
        textSize = 22f
        objWidth = paint?.measureText("\ufffc") ?: 0f
        if (isImg == true) {
            // Images are limited to the view width divided by the adaptation ratio; for example,
            // 600 with a ratio of 1.5 gives 400.
            JsoupBuilderUtils.fromAnswerBuilder(
                this, ContextCompat.getColor(context, R.color.color_666666),
                modifyImg(position + (answer.answerContent?.trim() ?: ""), viewWidth / TextViewAdaptationUtil.getAdaptationRadio()), 22
            )
        } else if (answer.isAnswerLatex) {
            val ssb = SpannableStringBuilder()
            ssb.append(position)
            QTLatexUtils.appendLatexAnswerSpan(
                ssb,
                answer,
                22f
            )
            text = ssb
        } else {
            JsoupBuilderUtils.fromAnswerBuilder(this, 0, String.format(Locale.CHINA, "答案: %s", position + (answer.answerContent ?: "")), 22)
        }
    }

    /**
     * Measuring and LaTeX rendering run on a new thread, and completion is only invoked through
     * ThreadUtil.toMainThread. Callers therefore get the width later, not as a return value.
     */
    private fun getWidth(content: String, span: Spanned, textsize: Float, completion: (width: Float) -> Unit) {
        Thread {
            var width = paint?.measureText(span, 0, span.length) ?: 0f
            width = modifyWidth(content.trim(), width, textsize * TextViewAdaptationUtil.getAdaptationRadio())
            ThreadUtil.toMainThread(true) {
                completion.invoke(width)
            }
        }.start()
    }

    /**
     * 获取img width 属性 修改img大小
     *
     * @param width          （像素）
     */
    private fun modifyImg(explainContent: String, width: Float): String {
        val matcher = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>").matcher(explainContent)
        var content = explainContent
        while (matcher.find()) {
            val tag = matcher.group().trim()
            var newTag = tag
            val matcherWidth = QTRichTextUtils.PATTERN_IMG_WIDTH.matcher(newTag)
            var ratio = 1f
            if (matcherWidth.find()) {
                val widthAttr = matcherWidth.group().trim().substring(6)
                val w = QTStringUtils.getPxDimens(getTextBetweenQuotation(widthAttr))
                // Example: an available width of 300 and a width attribute of 600 give a ratio of
                // 0.5, so the width becomes 300 and a height of 400 becomes 200. When the image
                // already fits, the ratio is 1 or more and nothing changes.
                ratio = width / w
                if (ratio < 1) {
                    newTag = newTag.replace("width=\"$w\"", "width=\"${width.toInt()}\"")
                }
            }
            val matcherHeight = QTRichTextUtils.PATTERN_IMG_HEIGHT.matcher(newTag)
            if (matcherHeight.find()) {
                val heightAttr = matcherHeight.group().trim().substring(6)
                val h = QTStringUtils.getPxDimens(getTextBetweenQuotation(heightAttr))
                // Height is scaled only together with width, using the ratio from the width
                // attribute. Without a width attribute the ratio stays 1 and the height is left
                // alone.
                if (ratio < 1) {
                    newTag = newTag.replace("height=\"$h\"", "height=\"" + (h * ratio).toInt() + "\"")
                }
            }
            val matcherStyle = QTRichTextUtils.PATTERN_IMG_STYLE.matcher(newTag)
            if (matcherStyle.find()) {
                val styleAttr = matcherStyle.group().trim().substring(6)
                val style = getTextBetweenQuotation(styleAttr) ?: ""
                if (!TextUtils.isEmpty(style)) {
                    // styleRatio comes from the style's width entry. A height entry is therefore
                    // scaled only when an oversized width entry appears before it in the style
                    // string.
                    var styleRatio = 1f
                    for (styleStr in style.split(";").toTypedArray()) {
                        val keyAndValue = styleStr.split(":").toTypedArray()
                        if (keyAndValue.size == 2) {
                            val key = keyAndValue[0].trim()
                            if (key == "width") {
                                val w = QTStringUtils.getPxDimens(keyAndValue[1])
                                styleRatio = width / w
                                if (styleRatio < 1) {
                                    newTag = newTag.replace(styleStr, "width:" + width.toInt() + "px")
                                }
                            } else if (key == "height") {
                                val h = QTStringUtils.getPxDimens(keyAndValue[1])
                                if (styleRatio < 1) {
                                    newTag = newTag.replace(styleStr, "height:" + (h * styleRatio).toInt() + "px")
                                }
                            }
                        }
                    }
                }
            }
            content = content.replace(tag, newTag)
        }
        return content
    }

    /**
     * 获取引号内的值（单引号或双引号）
     */
    private fun getTextBetweenQuotation(input: String): String? {
        val matcher = QTRichTextUtils.PATTERN_TEXT.matcher(input)
        return if (matcher.find()) {
            matcher.group(1)
        } else null
    }

    /**
     * Pairs a LaTeX opening span with the first </span> in the remaining content, then cuts the
     * content past that closing tag. It stops when either tag is missing or the closing tag comes
     * first. Example: two spans rendered 80 and 50 wide, with objWidth 20, add 60 and 30.
     */
    private fun modifyWidth(explainContent: String, textWidth: Float, textSize: Float): Float {
        var content = explainContent
        val spanLatexStart = Pattern.compile("<span[^>]+class=['\"mathquill'\\-embedded-latex'\"][^>]*>")
        val spanLatexEnd = Pattern.compile("</span>")
        var start = getResult(content, spanLatexStart)
        var end = getResult(content, spanLatexEnd)
        var width = textWidth
        while (start.start >= 0 && end.start > start.end) {
            val latex = content.substring(start.end, end.start)
            val latexWidth = getLatexWidth(latex, textSize) - objWidth
            width += latexWidth
            content = content.substring(end.end)
            start = getResult(content, spanLatexStart)
            end = getResult(content, spanLatexEnd)
        }
        return width
    }

    private fun getResult(content: String, pattern: Pattern): QTMatchResult {
        val result = QTMatchResult()
        val matcher = pattern.matcher(content)
        if (matcher.find()) {
            result.start = matcher.start()
            result.end = matcher.end()
        }
        return result
    }


    /**
     * Renders the LaTeX to a bitmap only to read its width, then recycles it at once. A null
     * bitmap counts as width 0.
     */
    private fun getLatexWidth(latex: String, textsize: Float): Int {
        val typeface = TextViewAdaptationUtil.getFullTypeface()
        val bitmap = ImgUtils.latex2Bitmap(
            latex,
            Color.BLACK,
            0,
            textsize,
            typeface,
            TextViewAdaptationUtil.getAdaptationRadio()
        )
        val width = bitmap?.width ?: 0
        bitmap?.recycle()
        return width
    }

}

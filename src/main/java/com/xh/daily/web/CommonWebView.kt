package com.xh.daily.web

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The app's WebView, placed in layouts by class name (the AI tutor chat page, id web_view). The
 * page's settings and bridges are set by the screen that shows it.
 */
class CommonWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr)

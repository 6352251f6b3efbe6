package com.xh.daily.web

/**
 * The object the chat page sees as window.webView (registered by MainActivity.initWebView).
 * Methods the page calls get @JavascriptInterface here; the app itself calls none.
 */
class JsWebInterface

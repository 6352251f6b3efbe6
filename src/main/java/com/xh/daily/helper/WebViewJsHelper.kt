package com.xh.daily.helper

import android.util.Base64
import android.webkit.WebView
import com.google.gson.Gson
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xh.xhcore.common.http.strategy.LogUtils

class WebViewJsHelper(private val webView: WebView?) {

    private val gson = Gson()

    /**
     * 调用 JS getChatList
     * @param topicId 主题ID
     * @param topicName 主题名称（可选）
     * @param msg 消息（可选）
     * @param appId 应用ID（可选）
     */
    fun callGetChatList(
        topicId: String,
        topicName: String = "",
        msg: String = "",
        appId: String = "1"
    ) {
        val params = mapOf(
            "topic_id" to topicId,
            "topic_name" to topicName,
            "msg" to msg,
            "app_id" to appId
        )
        val json = gson.toJson(params)
        // The JSON is inserted as an object literal, not a quoted string.
        val js = "javascript:getChatList($json)"
        evaluateJs(js, "getChatList")
    }

    /**
     * 调用 JS sendMessage（自动 Base64 编码）
     * @param content 消息内容
     */
    fun sendMessage(content: String) {
        val params = mapOf(
            "content" to content,
            "role" to "human"
        )
        val json = gson.toJson(params)
        val base64 = Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP)
        // Base64 with NO_WRAP keeps quotes and line breaks in the content from breaking the
        // single-quoted JS string.
        val js = "javascript:sendMessage('$base64')"
        evaluateJs(js, "sendMessage")
    }

    /**
     * 调用 JS 方法（无参数）
     * @param methodName JS 方法名
     */
    fun callJsMethod(methodName: String) {
        // methodName is inserted as-is, so it must be valid JS.
        val js = "javascript:$methodName()"
        evaluateJs(js, methodName)
    }

    /**
     * 调用 JS 方法（带参数）
     * @param methodName JS 方法名
     * @param params 参数 Map
     */
    fun callJsMethod(methodName: String, params: Map<String, Any>) {
        val json = gson.toJson(params)
        val js = "javascript:$methodName($json)"
        evaluateJs(js, methodName)
    }

    /**
     * 调用 JS 方法（使用 Base64 编码的参数）
     * @param methodName JS 方法名
     * @param rawContent 原始内容
     */
    fun callJsMethodWithBase64(methodName: String, rawContent: String) {
        val base64 = Base64.encodeToString(rawContent.toByteArray(), Base64.NO_WRAP)
        val js = "javascript:$methodName('$base64')"
        evaluateJs(js, methodName)
    }

    /**
     * 执行 JS 通用
     * @param js 完整 JS 代码
     * @param methodName 方法名（用于日志）
     */
    private fun evaluateJs(js: String, methodName: String) {
        // With a null webView nothing runs, but the method name is still logged.
        webView?.let {
            it.loadUrl(js)
            SensorsDataAutoTrackHelper.loadUrl2(it, js)
        }
        LogUtils.d(methodName)
    }

}

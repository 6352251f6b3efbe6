/*
 * Turns a download URL into one the caller can fetch and passes it to onParseUrlSuccess. With a
 * box-type security config, the URL is passed back unchanged after
 * DownloadSecurityUtil.secureNoExchangeTempUrl is applied to a request. A URL that
 * ConstSecurity.isPrivate rejects is also passed back unchanged. Private URLs go through a POST to
 * the exchange server, and the first URL it returns is delivered on the main handler; on an empty
 * result or a failed request the callback is not invoked.
 */
package com.xh.daily.util

import android.text.TextUtils
import com.xh.view.ToastUtil
import com.xh.xhcore.common.base.XhBaseApplication
import com.xh.xhcore.common.http.archi.MD5Util
import com.xh.xhcore.common.http.strategy.BaseRequest
import com.xh.xhcore.common.http.strategy.LogUtils
import com.xh.xhcore.common.http.strategy.xh.callback.BaseXHHttpCallback
import com.xh.xhcore.common.http.strategy.xh.download.XHDownloadProxy
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestProxy
import com.xh.xhcore.common.http.strategy.xh.security.ConstSecurity
import com.xh.xhcore.common.http.strategy.xh.security.DownloadSecurityUtil
import com.xh.xhcore.common.http.strategy.xh.security.ExchangeTempUrlRequestBodyItem
import com.xh.xhcore.common.http.strategy.xh.security.SingleDownloadSecurityConfig

object UrlSecurityUtil {
    private val TAG = UrlSecurityUtil::class.java.simpleName

    fun secureExchangeTempUrl(url: String, onParseUrlSuccess: (url: String) -> Unit) {
        val proxy = XHDownloadProxy.createOkHttp()
        val config = SingleDownloadSecurityConfig()
        // On these two shortcut paths the callback runs synchronously on the caller's thread
        // before returning.
        if (config.isRemoteTypeBox()) {
            val request: BaseRequest = proxy.getBaseRequest()
            DownloadSecurityUtil.secureNoExchangeTempUrl(request, config)
            onParseUrlSuccess.invoke(url)
            return
        }
        if (!ConstSecurity.isPrivate(url)) {
            onParseUrlSuccess.invoke(url)
            return
        }
        val conditions = config.getConditions()
        // The body carries the conditions together with an MD5 of their reversed text, and the
        // request follows the download proxy's async setting. Callbacks are not switched to the
        // main thread, which is why success posts to the main handler itself.
        XHRequestProxy.createOkHttp()
            .setMethod("POST")
            .setUrl(DownloadSecurityUtil.EXCHANGE_TEMP_URL_SERVER)
            .setIsAsync(proxy.getBaseRequest().isAsync())
            .setExchangeToMainThread(false)
            .setRequestBody(
                listOf(
                    ExchangeTempUrlRequestBodyItem(
                        url,
                        conditions,
                        MD5Util.encode(conditions.reversed().toString()),
                        0
                    )
                )
            )
            .setCallback(object : BaseXHHttpCallback<List<String>>() {
                override fun success(result: List<String>) {
                    super.success(result)
                    // A null or empty list, or an empty first element, counts as failure and is
                    // only logged.
                    if ((result == null) || (result.size == 0) || (TextUtils.isEmpty(result[0]))
                    ) { //失败
                        LogUtils.d(TAG, "secureExchangeTempUrl failed: result[0]=")
                    } else { //成功
                        LogUtils.d(TAG, "secureExchangeTempUrl success: result[0]=" + result[0])
                        XhBaseApplication.mMainHandler.post(Runnable { onParseUrlSuccess.invoke(result[0]) })
                    }
                }

                override fun failed(code: Int, message: String) {
                    val failedMessage = "secureExchangeTempUrl failed code=$code msg=$message"
                    super.failed(code, failedMessage)

                    LogUtils.d(TAG, "failed: message=$failedMessage")
                    // The toast shows the server's raw message, and any exception from showing it
                    // is caught and printed, so the failure path ends without throwing.
                    try {
                        ToastUtil.showShort(XhBaseApplication.mContext, message)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            .request()
    }
}

// Stand-in for the core library's download security classes (ConstSecurity, DownloadSecurityUtil, ExchangeTempUrlRequestBodyItem, SingleDownloadSecurityConfig): no private URLs, no box, nothing to exchange.
package com.xh.xhcore.common.http.strategy.xh.security

import com.xh.xhcore.common.http.strategy.BaseRequest

object ConstSecurity {
    @JvmStatic
    fun isPrivate(url: String?): Boolean = false
}

object DownloadSecurityUtil {
    /** Path of the temp-URL exchange service, resolved against xh.stub.server. */
    const val EXCHANGE_TEMP_URL_SERVER = "/security/exchange-temp-url"

    @JvmStatic
    fun secureNoExchangeTempUrl(request: BaseRequest, config: SingleDownloadSecurityConfig) {
    }
}

class ExchangeTempUrlRequestBodyItem(val url: String, val conditions: String, val check: String, val type: Int)

class SingleDownloadSecurityConfig {
    fun isRemoteTypeBox(): Boolean = false

    fun getConditions(): String = ""
}

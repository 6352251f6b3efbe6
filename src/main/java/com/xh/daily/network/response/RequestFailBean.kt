/*
 * Holds the parts of a failed API call for error handlers to choose a message from; customMsg
 * prefers the server's own text, and toString lists every field for logging.
 */
package com.xh.daily.network.response

/**
 * One failed request, as AbstractOnApiListener.failed packs it: the failure code, the tip text,
 * the raw HTTP message and the server's business error text.
 */
class RequestFailBean {
    /**
     * Stays 0 until the failure is filled in.
     */
    var errorCode: Int = 0
    var tipInfo: String? = null
    var httpMsg: String? = null
    var businessErrorMsg: String? = null

    /**
     * The text the server wrote for the user (its business error message), or null when it sent
     * none, so callers fall back to tipInfo.
     */
    val customMsg: String?
        get() = businessErrorMsg?.takeIf { it.isNotBlank() }

    override fun toString(): String =
        "RequestFailBean(errorCode=$errorCode, tipInfo=$tipInfo, httpMsg=$httpMsg, businessErrorMsg=$businessErrorMsg)"
}

/*
 * Holds one feedback entry whose fields are all optional and default to null.
 */
package com.xh.daily.network.request

data class FeedbackItem(
    /** 可选，理由 */
    var reason: String? = null,
    var subType: Int? = null,
    /** 可选 */
    var text: String? = null
)

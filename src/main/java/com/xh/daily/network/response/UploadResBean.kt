/*
 * Holds an upload result as a success flag with an optional code and message.
 */
package com.xh.daily.network.response

/**
 * Every field has a default, so an instance built with no arguments reports no success.
 */
data class UploadResBean(
    var isSuccess: Boolean = false,
    var code: Int? = null,
    var msg: String? = null,
)

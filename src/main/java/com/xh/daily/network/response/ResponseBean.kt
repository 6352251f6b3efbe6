/*
 * Generic reply wrapper holding a success flag, optional code, typed payload and message.
 */
package com.xh.daily.network.response

data class ResponseBean<T>(
        /**
         * true标识接口业务成功
         */
        var isSuccess: Boolean = false,
        var code: Int? = null,
        var data: T? = null,
        var msg: String? = null
)

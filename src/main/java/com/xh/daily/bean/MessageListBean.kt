/*
 * Topic entry whose three status strings and msg all default to empty strings.
 */
package com.xh.daily.bean

data class MessageListBean(
    val topic_id: String,
    val topic_name: String,
    val overview_status: String = "",
    val example_status: String = "",
    val variant_status: String = "",
    val msg: String = ""
)

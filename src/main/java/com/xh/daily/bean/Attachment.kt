package com.xh.daily.bean

/**
 * One attachment of a chat message: url is a local path until the file is uploaded, then the
 * remote address; type names the kind of file, e.g. "image".
 */
data class Attachment(
    val url: String,
    val type: String
)

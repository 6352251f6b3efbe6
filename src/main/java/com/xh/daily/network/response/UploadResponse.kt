package com.xh.daily.network.response

/**
 * One uploaded file: url is where the server keeps it, null or blank when the upload gave none.
 */
data class UploadResponse(
    var url: String? = null
)

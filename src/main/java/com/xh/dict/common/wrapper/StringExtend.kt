package com.xh.dict.common.wrapper

/** True for an http:// or https:// address (any letter case), false for a local path. */
fun String.isUrl(): Boolean = startsWith("http://", ignoreCase = true) || startsWith("https://", ignoreCase = true)

/*
 * Holds session progress values from a network response; every field is mutable, nullable and
 * starts as null.
 */
package com.xh.daily.network.response

data class SessionSummaryResponse(
    var curStep: String? = null,
    var doneSteps: List<String>? = null,
    var overviewTimeSeconds: Int? = null,
    var overviewViewed: Boolean? = null,
    var status: String? = null
)

/*
 * Holds tag values from a network response; every field is mutable, nullable and starts as null.
 */
package com.xh.daily.network.response

data class TagRelationInfo(
    var mainType: Int? = null,
    var subjectId: Int? = null,
    var tagCode: String? = null,
    var tagCodeIndex: Int? = null,
    var tagName: String? = null
)

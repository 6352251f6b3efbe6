/*
 * Holds the fields of one daily drill entry with no behaviour of its own; every property is a
 * nullable var defaulting to null, so an instance can be built empty and filled later, and an
 * unset value reads as null.
 */
package com.xh.daily.network.response

/**
 * Being a data class, equals, hashCode, toString and copy all compare or copy across all
 * twenty-one properties.
 */
data class DailyDrillRecord(
    var bookId: String? = null,
    var catalogId: String? = null,
    var completedAt: Long? = null,
    var createTime: Long? = null,
    var date: String? = null,
    var hintStep: Int? = null,
    var id: String? = null,
    var isProofread: Boolean? = null,
    var month: String? = null,
    var points: Int? = null,
    var proofreadResult: Int? = null,
    var questionId: String? = null,
    var selfCheckStatus: String? = null,
    var status: String? = null,
    var streak: Int? = null,
    var studentAnswer: String? = null,
    var studentId: Long? = null,
    var subject: Int? = null,
    var subjectName: String? = null,
    var topic: String? = null,
    var updateTime: Long? = null
)

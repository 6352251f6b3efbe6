/*
 * Pairs an entry index and proofread result with its section index and section proofread result.
 */
package com.xh.daily.ui.model

data class TopicTrainingSelfCheckAnswerResult(
    val index: Int,
    val proofreadResult: Byte,
    val sectionIndex: Int,
    val sectionProofreadResult: Byte,
)

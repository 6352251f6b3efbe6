/*
 * Maps each judgement of a submitted answer to its string value.
 */
package com.xh.daily.ui.model

/**
 * 题训练提交上来的答案属于何种评判
 */
enum class TopicTrainingClientResult(val value: String) {
    CORRECT("correct"),
    INCORRECT("incorrect"),
    HALFCORRECT("halfCorrect"),
}

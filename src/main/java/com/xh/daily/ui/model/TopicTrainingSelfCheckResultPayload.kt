package com.xh.daily.ui.model

/**
 * 自评结束后上报的答案结果载荷
 */
data class TopicTrainingSelfCheckResultPayload(
    val sceneType: Int,
    val answers: List<TopicTrainingSelfCheckAnswerResult>,
)

package com.xh.daily.ui.model

import com.xh.questiontype.bean.QTResultEntity

/**
 * 答题提交时回调给调用方的承载类。
 *
 * @property answers 小题结果数据
 * @property stemData 题干数据，可为 null
 * @property sceneType 场景类型
 * @property submittedAt 触发提交时的毫秒时间戳
 */
data class TopicTrainingAnswerPayload(
    val submittedAt: Long,
    val answers: List<QTResultEntity>,
    val stemData: QTResultEntity?,
    val sceneType: Int
)

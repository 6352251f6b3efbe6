package com.xh.daily.ui.model

import com.xh.questiontype.bean.QTResultEntity

/**
 * 收集到的答题原始数据。
 *
 * @property stemData 题干大题维度的数据，可为 null。
 * @property answers  所有小题的数据列表。
 * @property questionSystemType 题目系统类型。
 * @property answerFileBacked true 表示 [answers] 来自文件备份。
 */
data class CollectedAnswers(
    val stemData: QTResultEntity?,
    val answers: List<QTResultEntity>,
    val questionSystemType: Int = 0,
    var answerFileBacked: Boolean = false
)

package com.xh.daily.ui.model

/**
 * 保存笔记接口的请求对象。
 *
 * @property note 笔记内容字符串，必填，不允许为 null。
 */
data class TopicTrainingOverviewNoteRequest(
    val note: String,
)

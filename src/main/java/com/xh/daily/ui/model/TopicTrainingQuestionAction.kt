/*
 * Lists the actions a question's bottom-bar button can take.
 */
package com.xh.daily.ui.model

/**
 * 题训练页题目底栏按钮动作。
 */
enum class TopicTrainingQuestionAction {
    SUBMIT, PROOFREAD, REDO, HIDDEN
}

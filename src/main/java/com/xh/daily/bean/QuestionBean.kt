/*
 * Question model extending QTQuestionContent with sub-questions, list positions, display flags and
 * source fields, all mutable and defaulted.
 */
package com.xh.daily.bean

import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTQuestionContent

/**
 * 问题模型
 */
open class QuestionBean : QTQuestionContent() {

    var qtQuestionList: List<QTQuestion>? = null // 小题列表

    var parentIndex: Int = 0          // 在父布局中的位置
    var index: Int = 0                // 在RecyclerView中的位置
    var questionIndex: Int = 0

    var isCloseAnswer: Boolean = true
    var difficulty: Int = 0

    var introduction: String? = null
    // 是否展示微课讲解
    var hasMicroLecture: Boolean = false

    var layoutType = 1// 习题属性视图，默认1

    var sourceBookId:String? = null
    /**
     * Nullable, unlike questionUserType, so a missing scene stays distinct from zero.
     */
    var scene:Int? = null
    var newQuestionId:String? = null
    var questionUserType: Int = 0

    var questionUserTypeString: String? = null

    /**
     * It is private with no accessor here, so only code inside QuestionBean can read or set it.
     */
    private var studentAnswer: String? = null

}

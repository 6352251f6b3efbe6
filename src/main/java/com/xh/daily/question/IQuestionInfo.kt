/*
 * Describes one question as read-only properties, pairing its stem with score and answer data;
 * isShowAnswer is nullable, so an unknown answer visibility stays distinct from false.
 */
package com.xh.daily.question

import com.question.format.IQTQuestionAnswer

interface IQuestionInfo {


    val score: Long
    val number: String?
    val stem: IQuestionStem
    val catalogId: String?
    val userType: String?

    /**
     * 是不是要作子题匹配
     *
     * @return 是否要匹配的属性布尔值
     */
    val isMatchCase: Boolean


    /**
     * 用户是否可以看到答案
     *
     * @return 是否可以看到答案
     */
    val isShowAnswer: Boolean?

    val answers: List<IQTQuestionAnswer?>?
}

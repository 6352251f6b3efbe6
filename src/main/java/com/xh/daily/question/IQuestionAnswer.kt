/*
 * Extends the shared answer contract with module-specific fields, including an optional original
 * question id.
 */
package com.xh.daily.question

import com.question.format.IQTQuestionAnswer

interface IQuestionAnswer : IQTQuestionAnswer {

    fun hasOrgQuestionId(): Boolean

    val orgQuestionId: String?

    val optionsNum: Int

    val index: Int

    val keyboard: Int
}

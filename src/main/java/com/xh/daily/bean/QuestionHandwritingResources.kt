/*
 * Up to three nullable handwriting resource urls for one question.
 */
package com.xh.daily.bean

data class QuestionHandwritingResources(
    val answerUrl:String?,//题目答案url
    val stemUrl: String?,//题干url
    val inlineStemStroke: String?,//留空区域标注笔迹对应的url
){
    /**
     * True only when all three are null; an empty string still counts as present.
     */
    fun isEmpty():Boolean{
        return answerUrl ==null && stemUrl ==null && inlineStemStroke==null
    }
}

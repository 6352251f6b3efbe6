/*
 * Describes the content of one question stem as read-only properties: ids tying it to a parent,
 * stem and explanation text each paired with an Int type, media URLs and layout type.
 */
package com.xh.daily.question

/**
 * Sub-questions are exposed twice, as one string in sonQuestionIds and as a set in
 * childQuestionIds, and either may be null.
 */
interface IQuestionStem {

    /**
     * 当前用户下的题目的ID与父ID
     */
    val questionId: String?
    val parentId: String?

    /**
     *  systemType  科目在业务系统中保存的唯一标识
     */
    val systemType: Int

    /**
     * 题型
     */
    val questionUserType: Int


    /**
     * 查看题目描述的类型
     */
    val stemContentType: Int


    /**
     * 查看题目描述
     */
    val stemContent: String?

    /**
     * 查看题目解析描述的类型
     */
    val explainContentType: Int


    /**
     * 查看题目解析描述
     */
    val explainContent: String?

    /**
     * 英语听力题字段
     */
    val listeningUrl: String?

    /**
     * 画图url
     */
    val drawingUrl: String?


    /**
     * 子题信息
     */
    val sonQuestionIds: String?

    /**
     * 子题列表信息
     */
    val childQuestionIds: Set<String>?

    /**
     * 题目版式
     */
    val questionLayoutType: Int


}

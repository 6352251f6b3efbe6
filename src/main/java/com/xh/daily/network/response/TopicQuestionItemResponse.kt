/*
 * Holds one question record as a flat set of nullable properties covering stem, answer,
 * explanation, listening material, versioning, scoring and tags. Child questions nest through
 * sonQuestions, which holds this same type, so a whole tree of questions of any depth is a single
 * value. There are no methods of its own, and callers read and set the public vars directly.
 */
package com.xh.daily.network.response

import com.xh.questiontype.bean.QTQuestionAnswer

/**
 * Every property is a nullable var that defaults to null, so an instance can be built with no
 * arguments and any field left unset stays null; each read therefore needs a null check. As a data
 * class, its equals, hashCode and copy cover every property, including the sonQuestions,
 * answerFiles, steps and tagCodes lists. copy is shallow, so a copied instance shares those same
 * list objects with the one it was copied from.
 */
data class TopicQuestionItemResponse(
    var answer: AnswerSummaryResponse? = null,
    //题目答案
    var answerContent: String? = null,
    //题目答案类型
    var answerContentType: Int? = null,
    //题目答案文件列表
    var answerFiles: List<QTQuestionAnswer>? = null,
    //渠道
    var channel: String? = null,

    var checkType: Int? = null,
    //批改需要时长
    var costTime: Int? = null,
    var createTime: Long? = null,
    var createUserId: Int? = null,
    var description: String? = null,
    //题目难易度
    var difficulty: Int? = null,

    var drawingUrl: String? = null,
    //易错率
    var errorRate: Int? = null,

    var explainContent: String? = null,
    var explainContentType: Int? = null,
    var hasAnswer: Boolean? = null,
    var layoutType: Int? = null,
    // 听力材料id(所属统一听力材料id)
    var lectureId: String? = null,
    var lectureLength: Int? = null,
    var lectureName: String? = null,
    // 听力材料地址url
    var lectureUrl: String? = null,

    var listeningLength: Int? = null,
    var listeningName: String? = null,
    //听力原文
    var listeningText: String? = null,
    // 听力场景地址url
    var listeningUrl: String? = null,
    var lock: Boolean? = null,
    var lockInputType: Int? = null,
    var maxVersionId: Int? = null,
    var modifyTime: Long? = null,
    var modifyUserId: Int? = null,
    var newQuestionId: String? = null,
    var oldQuestionId: Int?= null,
    var originalId: String? = null,
    var otherField: Any? = null,
    var otherFieldStr: String? = null,
    var parentQuestionId: String? = null,
    var parentVersionId: Int? = null,
    //发布状态
    var publishStatus: Int? = null,
    var questionId: String? = null,

    var questionIndex: Int? = null,
    //试题评分
    var questionScore: Double? = null,
    var questionSystemType: Int? = null,
    //题目类型
    var questionType: Int? = null,
    var questionUserType: Int? = null,
    var regionalId: String? = null,
    var resourceType: Int? = null,
    var role: String? = null,
    var schoolId: Int? = null,
    var score: Double? = null,
    var sonQuestionIds: String? = null,
    var sonQuestions: List<TopicQuestionItemResponse>? = null,
    var source: Int? = null,
    var sourceBookId: String? = null,
    var sourceCatalogId: String? = null,
    var standardFlag: Boolean? = null,
    var status: Int? = null,
    var stemContent: String? = null,
    //题目题干类型
    var stemContentType: Int? = null,
    var subjectId: Int? = null,
    //题目评分
    var totalScores: Int? = null,
    var updateNumber: Int? = null,
    var verifyStatus: Int? = null,
    var versionId: Int? = null,
    //提取步骤
    var steps: List<String>? = null,
    var thinking: String? = null,
    //按场景  教材数据
    var specialBookId: String? = null,
    var specialCatalogId: String? = null,
    //标签列表
    var tagCodes: List<String>? = null
)

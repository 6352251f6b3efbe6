package com.xh.daily.network.response

import com.xh.questiontype.bean.QTQuestionAnswer

//  每日练习 题目
data class DailyDrillQuestion(
    var answer: AnswerSummaryResponse? = null,
    var answerContent:String? = null,
    var answerFiles: MutableList<QTQuestionAnswer>? = null,
    var bookId:String?=null,
    var catalogId:String? = null,
    var catalogName:String? = null,
    var specialBookId:String? = null,
    var specialCatalogId:String? = null,
    var body: String? = null,
    var checkType: Int? = null,
    var diagram:Boolean?=null,
    var difficulty: Int? = null,
    var layoutType: Int? = null,
    var questionId: String? = null,
    var questionIndex:Int? = null,
    var questionSystemType:Int? = null,
    var questionUserType:Int? = null,
    var parentQuestionId: String? = null,
    var stemContent: String? = null,
    var stemContentType: Int? = null,
    var sonQuestionIds: String? = null,
    var sonQuestions: List<DailyDrillQuestion>? = null,
    var lectureId:String? = null,
    var lectureLength:Int?=null,
    var lectureName:String? = null,
    var lectureUrl:String? = null,
    var resourceType: Int? = null,
    var thinking: String? = null,
    var status:String? = null,
    var explainContent:String? = null,
    var steps:List<String>?=null,
    var tasks:List<String>? = null,
    var tags:List<TagRelationInfo>? = null,
    var title:String?=null,
    var videoDuration: String? = null, // 视频时长
    var videoSummary: String? = null,  // 视频总结
    var videoTitle: String? = null,    // 视频标题
)

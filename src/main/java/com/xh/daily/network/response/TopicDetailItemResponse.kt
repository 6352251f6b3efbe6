package com.xh.daily.network.response

/**
 * 今日日练题目
 *
 */
data class TopicDetailItemResponse (

	var bookId : String? = null,
	var catalogDetail : String? = null,
	var catalogId : String? = null,
	var catalogIndex : Int? = null,
	var catalogIntroduction : String? = null,
	var catalogName : String? = null,
	var copyCatalogId : String? = null,
	var createTime : Long? = null,
	var createUserId : Int? = null,
	var leafNodeType : Int? = null,
	var libraryType : Int? = null,
	var modifyTime : Long? = null,
	var modifyUserId : Int? = null,
	var oldCatalogId : Int? = null,
	var packageLockType : Int? = null,
	var parentCatalogId : String? = null,
	var publishStatus : Int? = null,
	var questionIds : List<String>? = null,
	var questions : MutableList<DailyDrillQuestion>? = null,
	var session : SessionSummaryResponse? = null,
	var status : Int? = null,
	var version : Int? = null

)

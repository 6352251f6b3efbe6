/*
 * Issues the history-page requests for the daily drill: a monthly statistics summary, a monthly
 * list, a single day's detail and the launch date. Each method builds its parameters from its
 * arguments and hands them, with the caller's listener, to getRequest under a fixed API version
 * and one NetConstant endpoint. No state is kept between calls, so they can be made in any order
 * and repeated freely.
 */
package com.xh.daily.ui.model

import com.xh.daily.network.AbstractOnApiListener
import com.xh.daily.network.BaseBrushApiImpl
import com.xh.daily.network.NetConstant
import com.xh.daily.network.getRequest
import com.xh.daily.network.response.DailyDrillDetailDTO
import com.xh.daily.network.response.DailyDrillPointsDTO
import com.xh.daily.network.response.DailyDrillStatsDTO

/**
 * 每日专项 - 历史页 - Model
 */
class HistoryModel : BaseBrushApiImpl() {

    /**
     * 获取历史数据统计
     * @param subject 学科
     * @param date 月份
     */
    fun getHistoryState(
        subject: Int,
        date: String,
        listener: AbstractOnApiListener<DailyDrillStatsDTO>
    ) {
        // A fresh map is built per call, and "month" carries the date argument exactly as given,
        // with no formatting or validation here.
        val params: MutableMap<String, Any?> = mutableMapOf()
        params["month"] = date
        params["subject"] = subject
        getRequest<DailyDrillStatsDTO, DailyDrillStatsDTO>(
            apiVersion = "SA101002",
            api = NetConstant.GET_HISTORY_STATE,
            params = params,
            listener = listener
        )
    }

    /**
     * 获取历史数据列表
     * @param subject 学科
     * @param date 月份
     */
    fun getHistoryList(
        subject: Int,
        date: String,
        listener: AbstractOnApiListener<DailyDrillPointsDTO>
    ) {
        val params: MutableMap<String, Any?> = mutableMapOf()
        params["month"] = date
        params["subject"] = subject
        getRequest<DailyDrillPointsDTO, DailyDrillPointsDTO>(
            apiVersion = "SA101002",
            api = NetConstant.GET_HISTORY_LIST,
            params = params,
            listener = listener
        )
    }

    /**
     * 获取指定日期的详情
     * @param subject 学科
     * @param date 日期
     */
    fun getDetail(
        subject: Int,
        date: String,
        listener: AbstractOnApiListener<DailyDrillDetailDTO>
    ) {
        // Unlike the two monthly calls, this one sends the argument under the key "date".
        val params: MutableMap<String, Any?> = mutableMapOf()
        params["date"] = date
        params["subject"] = subject
        getRequest<DailyDrillDetailDTO, DailyDrillDetailDTO>(
            apiVersion = "SA101002",
            api = NetConstant.GET_DETAIL,
            params = params,
            listener = listener
        )
    }

    /**
     * 获取上线日期。
     */
    fun getLaunchDate(
        listener: AbstractOnApiListener<String>
    ) {
        // Nothing needs to be sent, so params is null rather than an empty map.
        getRequest<String, String>(
            apiVersion = "SA101002",
            api = NetConstant.GET_LAUNCH_DATE,
            params = null,
            listener = listener
        )
    }
}

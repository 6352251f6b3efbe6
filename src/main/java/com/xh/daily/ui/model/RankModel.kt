/*
 * Requests a month's leaderboard by passing month and subject to getRequest with the caller's
 * listener.
 */
package com.xh.daily.ui.model

import com.xh.daily.network.AbstractOnApiListener
import com.xh.daily.network.BaseBrushApiImpl
import com.xh.daily.network.NetConstant
import com.xh.daily.network.getRequest
import com.xh.daily.network.response.DailyDrillLeaderboardResponseDTO

class RankModel : BaseBrushApiImpl() {

    /**
     * 获取指定月份的排行榜数据。
     * @param subject 学科信息
     * @param date 月份字符串
     * @param listener 监听回调
     */
    fun getRankList(
        subject: Int,
        date: String,
        listener: AbstractOnApiListener<DailyDrillLeaderboardResponseDTO>
    ) {
        val params: MutableMap<String, Any?> = mutableMapOf()
        params["month"] = date
        params["subject"] = subject
        // Type arguments are left out here and inferred from the listener's
        // DailyDrillLeaderboardResponseDTO type, whereas the other models name them explicitly.
        getRequest(
            apiVersion = "SA101002",
            api = NetConstant.GET_RANK_LIST,
            params = params,
            listener = listener
        )
    }
}

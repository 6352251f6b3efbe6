/*
 * Requests today's badge status by building a parameter map of date and user ID, then passing it
 * with the listener to the inherited getRequest call.
 */
package com.xh.daily.ui.model

import com.xh.daily.bean.DailyDrillBadgeResponseDTO
import com.xh.daily.network.AbstractOnApiListener
import com.xh.daily.network.BaseBrushApiImpl
import com.xh.daily.network.NetConstant
import com.xh.daily.util.TimeUtils

/**
 * 启动页-数据获取
 */
class WelcomeModel : BaseBrushApiImpl() {

    /**
     * 获取徽章信息
     */
    fun getBadgeState(listener: AbstractOnApiListener<DailyDrillBadgeResponseDTO>) {
        val params = mutableMapOf<String, String>()
        // Sends an empty date when formatting the current time returns null.
        params["date"] = TimeUtils.getYMDTime(System.currentTimeMillis()) ?: ""
        params["UserId"] = userId
        getRequest("SA101002", NetConstant.GET_BADGE_STATUS, params, listener)
    }
}

/*
 * One callback hands the leaderboard response, possibly null, to the ranking view.
 */
package com.xh.daily.ui

import com.xh.daily.baseview.IBaseActView
import com.xh.daily.network.response.DailyDrillLeaderboardResponseDTO

interface IRankView : IBaseActView {
    fun showData(data: DailyDrillLeaderboardResponseDTO?)
}

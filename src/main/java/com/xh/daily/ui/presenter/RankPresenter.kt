/*
 * Loads leaderboard data for subjectId and currentMonth through RankModel and passes it to the
 * attached IRankView, with a progress message around each request. Both fields are public and are
 * read only when getRankList runs, so callers set them and then call it again to reload.
 */
package com.xh.daily.ui.presenter

import com.xh.daily.baseview.BasePresenter
import com.xh.daily.network.AbstractOnApiListener
import com.xh.daily.network.response.DailyDrillLeaderboardResponseDTO
import com.xh.daily.network.response.LeaderboardItemDTO
import com.xh.daily.network.response.RequestFailBean
import com.xh.daily.ui.IRankView
import com.xh.daily.ui.model.RankModel
import com.xh.daily.util.TimeUtils
import com.xh.daily.utils.toast

/**
 * 排行榜信息获取
 */
class RankPresenter : BasePresenter<IRankView>() {
    private val model = RankModel()
    var subjectId = 2
    /**
     * A null result from TimeUtils is replaced, so the field is never null.
     */
    var currentMonth =
            TimeUtils.getYMTime(System.currentTimeMillis()) ?: ""

    //获取排行榜数据
    fun getRankList() {
        // View calls go through mView?, so with no view attached they are skipped while the
        // request still runs.
        mView?.showProgress("获取排行榜中")
        model.getRankList(subjectId, currentMonth, object : AbstractOnApiListener<DailyDrillLeaderboardResponseDTO>() {
            override fun onSuccess(data: DailyDrillLeaderboardResponseDTO?) {
                mView?.hideProgress()
                // The response is forwarded even when null.
                mView?.showData(data)
            }

            // On failure only a toast is shown and progress hidden; the view keeps whatever data
            // it last showed.
            override fun onError(bean: RequestFailBean?) {
                "获取排行榜失败".toast()
                mView?.hideProgress()
            }
        })
    }

    /**
     * Returns twelve fixed entries: the fifth argument counts 1 to 12, the fourth falls from 47986
     * to 27986, and only the last has its boolean set to true.
     */
    fun mock(): List<LeaderboardItemDTO> {
        val list = mutableListOf<LeaderboardItemDTO>()
        list.add(LeaderboardItemDTO("95%", "高二", false, 47986, 1, "", 30, 1.toLong(), "张三"))
        list.add(LeaderboardItemDTO("93%", "高二", false, 47900, 2, "", 30, 2.toLong(), "李四"))
        list.add(LeaderboardItemDTO("91%", "高二", false, 47786, 3, "", 30, 4.toLong(), "张三"))
        list.add(LeaderboardItemDTO("85%", "高二", false, 47600, 4, "", 30, 5.toLong(), "张三"))
        list.add(LeaderboardItemDTO("83%", "高二", false, 45986, 5, "", 30, 3.toLong(), "张三"))
        list.add(LeaderboardItemDTO("81%", "高二", false, 44986, 6, "", 30, 6.toLong(), "张三"))
        list.add(LeaderboardItemDTO("77%", "高二", false, 41986, 7, "", 30, 7.toLong(), "张三"))
        list.add(LeaderboardItemDTO("74%", "高二", false, 37986, 8, "", 30, 8.toLong(), "张三"))
        list.add(LeaderboardItemDTO("70%", "高二", false, 27986, 9, "", 30, 9.toLong(), "张三"))
        list.add(LeaderboardItemDTO("70%", "高二", false, 27986, 10, "", 30, 10.toLong(), "张三"))
        list.add(LeaderboardItemDTO("70%", "高二", false, 27986, 11, "", 30, 11.toLong(), "张三"))
        list.add(LeaderboardItemDTO("70%", "高二", true, 27986, 12, "", 30, 12.toLong(), "张三"))
        return list
    }

}

/*
 * Runs a start-up sequence: startMicroService refreshes the micro-service address list through
 * XHMicroServer, then getBadgeState asks WelcomeModel for badge state and hands the subjects to
 * IWelcomeView. Both the success and the failure callback call getBadgeState, so once the address
 * request answers, the badge load follows either way.
 */
package com.xh.daily.ui.presenter

import com.google.gson.Gson
import com.xh.daily.baseview.BasePresenter
import com.xh.daily.bean.DailyDrillBadgeResponseDTO
import com.xh.daily.network.AbstractOnApiListener
import com.xh.daily.network.response.RequestFailBean
import com.xh.daily.ui.IWelcomeView
import com.xh.daily.ui.model.WelcomeModel
import com.xh.daily.utils.showToastLong
import com.xh.daily.utils.showToastShort
import com.xh.xhcore.common.http.XHMicroServer
import com.xh.xhcore.common.http.XHRequestCallBack
import com.xh.xhcore.common.http.strategy.LogUtils

class WelcomePresenter : BasePresenter<IWelcomeView>() {
    private val model = WelcomeModel()


    /**
     * 更新微服务地址
     */
    fun startMicroService() {
        LogUtils.d(MainPresenter::class.java.simpleName, "startMicroService")
        mView?.showProgress("微服务获取中")
        XHMicroServer.getInstance().getMicroServiceIPList(object : XHRequestCallBack.HttpCallBack<String?>() {
            override fun success(t: String?) {
                LogUtils.d("微服务更新成功:$t")
                // The address found under this key is turned into JSON only to be logged; it is
                // not stored here.
                val serverUrlUnify = XHMicroServer.getInstance().getServerUrl("SA101002")
                // 打印出应用微服务的地址
                val s = Gson().toJson(serverUrlUnify)
                LogUtils.d("应用微服务地址:$s")
                // Progress is hidden before getBadgeState shows its own message, so the two
                // messages follow one another.
                mView?.hideProgress()
                getBadgeState()
            }

            override fun failed(code: Int, msg: String?) {
                mView?.hideProgress()
                LogUtils.d("微服务更新失败:$code,$msg")
                // A long toast appears only when the server sent a message; a null msg skips it.
                msg?.run {
                    showToastLong()
                }
                //失败也继续获取角标状态
                getBadgeState()
            }
        })
    }


    /**
     * 获取角标状态
     */
    fun getBadgeState() {
        mView?.showProgress("角标状态获取中")
        model.getBadgeState(object : AbstractOnApiListener<DailyDrillBadgeResponseDTO>() {
            override fun onSuccess(data: DailyDrillBadgeResponseDTO?) {
                mView?.hideProgress()
                mView?.showBadgeState(data?.subjects)
            }

            override fun onError(bean: RequestFailBean?) {
                "角标状态获取失败，请稍后重试".showToastShort()
                mView?.hideProgress()
            }
        })
    }

}

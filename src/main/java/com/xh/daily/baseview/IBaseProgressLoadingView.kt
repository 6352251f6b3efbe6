/*
 * Loading-indicator contract whose overloads combine optional text, a full-screen flag and a
 * percent with its type; setFillScreen and updatePercent change those settings separately.
 */
package com.xh.daily.baseview

import com.xh.daily.helper.ProgressLoadingViewHelper
import com.xh.xhcore.common.base.IBaseView

interface IBaseProgressLoadingView : IBaseView {

    /**
     * The inherited vararg form is deprecated in favour of the explicit overloads below.
     */
    @Deprecated("")
    override fun showProgress(vararg contents: String)
    fun showProgress(progressText: String?)

    /**
     * 显示loading,需指定是否全屏显示
     */
    fun showProgress(progressText: String?, isFillScreen: Boolean)

    /**
     * 显示loading
     */
    fun showProgress(percent: Int, percentType: Int)

    /**
     * 显示loading
     */
    fun showProgress(progressText: String?, percent: Int, percentType: Int)

    /**
     * 显示loading
     */
    fun showProgress(
        progressText: String?,
        isFillScreen: Boolean,
        percent: Int,
        percentType: Int
    )

    fun setFillScreen(isFillScreen: Boolean)

    fun updatePercent(percent: Int, percentType: Int)

    /**
     * Can return null, so callers must check it before using the helper.
     */
    fun getProgressLoadingView(): ProgressLoadingViewHelper?

    fun attachToView()
}

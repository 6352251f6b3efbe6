/*
 * Base fragment that forwards every loading, toast and failure call of IBaseActView to its host
 * when the host is a BaseActivity, so fragments share the activity's single overlay instead of
 * making their own. It also turns setUserVisibleHint calls into first-visible, visible,
 * first-invisible and invisible callbacks, and none of them fire before onActivityCreated has run.
 * With any other kind of host the progress calls do nothing, and only showToast has a fallback.
 */
package com.xh.daily.baseview

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.xh.daily.helper.ProgressLoadingViewHelper
import com.xh.daily.utils.showToastLong
import com.xh.xhcore.common.base.XhBaseFragment

abstract class BaseFragment<V : IBaseActView, P : BasePresenter<V>> :
        XhBaseFragment<V, P>(), IBaseActView {

    /**
     * Set in onActivityCreated; until then visibility changes are only recorded.
     */
    private var isPrepared = false
    private var isVisibleToUser = false
    private var isFirstInvisible = true
    private var isFirstVisible = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both first-time flags are reset here, so a fragment whose activity is created again gets
        // its first-visible and first-invisible callbacks again.
        isFirstInvisible = true
        isFirstVisible = true
        isPrepared = true
        // Handles a hint that arrived before the fragment was prepared: if that hint was visible,
        // onFirstUserVisible fires now.
        initPrepare()
    }

    override fun attachToView() {
        // Fragments have no overlay of their own. Calling this always throws; progress goes
        // through the host activity instead.
        throw RuntimeException("在BaseActivity中创建加载动画View")
    }

    /**
     * Null when the fragment is detached or its host is not a BaseActivity.
     */
    override fun getProgressLoadingView(): ProgressLoadingViewHelper? {
        val activity: FragmentActivity? = activity
        return if (activity is BaseActivity<*, *>) {
            activity.getProgressLoadingView()
        } else null
    }

    override fun setFillScreen(isFillScreen: Boolean) {
        val activity: FragmentActivity? = activity
        if (activity is BaseActivity<*, *>) {
            activity.setFillScreen(isFillScreen)
        }
    }

    override fun showProgress(vararg args: String) {
        val activity: FragmentActivity? = activity
        if (activity is BaseActivity<*, *>) {
            // The spread operator passes the arguments on as separate varargs, so the activity's
            // rule of using only the first argument still applies.
            activity.showProgress(*args)
        }
    }

    override fun showProgress(progressText: String?) {
        val activity: FragmentActivity? = activity
        if (activity is BaseActivity<*, *>) {
            activity.showProgress(progressText)
        }
    }

    override fun showProgress(progressText: String?, isFillScreen: Boolean) {
        val activity: FragmentActivity? = activity
        if (activity is BaseActivity<*, *>) {
            activity.showProgress(progressText, isFillScreen)
        }
    }

    override fun showProgress(percent: Int, percentType: Int) {
        val activity: FragmentActivity? = activity
        if (activity is BaseActivity<*, *>) {
            activity.showProgress(percent, percentType)
        }
    }

    override fun showProgress(
        progressText: String?, percent: Int,
        percentType: Int
    ) {
        val activity: FragmentActivity? = activity
        if (activity is BaseActivity<*, *>) {
            activity.showProgress(progressText, percent, percentType)
        }
    }

    override fun showProgress(
        progressText: String?, isFillScreen: Boolean, percent: Int,
        percentType: Int
    ) {
        val activity: FragmentActivity? = activity
        if (activity is BaseActivity<*, *>) {
            activity.showProgress(
                progressText, isFillScreen,
                percent, percentType
            )
        }
    }

    override fun updatePercent(percent: Int, percentType: Int) {
        val activity: FragmentActivity? = activity
        if (activity is BaseActivity<*, *>) {
            activity.updatePercent(percent, percentType)
        }
    }

    override fun hideProgress() {
        val activity: FragmentActivity? = activity
        if (activity is BaseActivity<*, *>) {
            activity.hideProgress()
        }
    }

    /**
     * A BaseActivity host applies its own blank and finishing checks. Any other host shows the
     * toast on its UI thread and skips only null text. With no host at all, no toast is shown.
     */
    override fun showToast(content: String?) {
        val activity: FragmentActivity? = activity
        if (activity is BaseActivity<*, *>) {
            activity.showToast(content)
            return
        }
        if (activity != null && activity.isFinishing) {
            return
        }
        activity?.runOnUiThread(Runnable {
            if (content != null) {
                content.showToastLong()
            }
        })
    }

    override fun requestFailed(vararg content: String) {
        val activity: FragmentActivity? = activity
        if (activity is BaseActivity<*, *>) {
            activity.requestFailed(*content)
        }
    }

    /**
     * Example once prepared, with the first-visible callback not yet used: the hints true, false,
     * true, false give onFirstUserVisible, onFirstUserInvisible, onUserVisible, onUserInvisible.
     * Before preparation the hint is only stored.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (!isPrepared) {
            return
        }
        if (isVisibleToUser) {
            if (isFirstVisible) {
                isFirstVisible = false
                onFirstUserVisible()
            } else {
                onUserVisible()
            }
        } else {
            if (isFirstInvisible) {
                isFirstInvisible = false
                onFirstUserInvisible()
            } else {
                onUserInvisible()
            }
        }
    }

    fun isVisibleToUser(): Boolean {
        return isVisibleToUser
    }

    /**
     * Marks the first-visible callback as used, so a later true hint goes to onUserVisible.
     */
    @Synchronized
    private fun initPrepare() {
        if (isVisibleToUser) {
            isFirstVisible = false
            onFirstUserVisible()
        }
    }

    /**
     * 第一次对用户可见时
     */
    open fun onFirstUserVisible() {
    }

    /**
     * 对用户可见时
     */
    open fun onUserVisible() {}

    /**
     * 第一次对用户不可见时
     */
    open fun onFirstUserInvisible() {}

    /**
     * 对用户不可见时
     */
    open fun onUserInvisible() {}

    override fun onPause() {
        super.onPause()
        // Pausing a prepared, visible fragment reports it through onUserInvisible, never through
        // the first-invisible callback.
        if (isPrepared && userVisibleHint) {
            onUserInvisible()
        }
    }

    override fun initView() {}
    override fun onDestroyView() {
        super.onDestroyView()
        // Asks the host to hide its shared overlay, which also hides progress started by the
        // activity or by other fragments.
        hideProgress()
    }

    /**
     * Null while the fragment is not attached to an activity.
     */
    override fun getContext(): Context? {
        return activity
    }

    override fun useEventBus(): Boolean {
        return false
    }
}

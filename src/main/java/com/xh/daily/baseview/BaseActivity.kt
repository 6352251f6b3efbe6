/*
 * Base activity for the app's presenter-driven screens: onCreate sets up status bar handling, pads
 * the root_head view below the status bar and attaches one ProgressLoadingViewHelper to the
 * window's decor view. The IBaseActView progress, toast and request-failure methods work through
 * that helper, through toasts or through TipDialog, switching to the UI thread and doing nothing
 * once the activity is finishing. onResume re-checks the user session on non-launcher screens and
 * shows an update dialog when XHTipView returns one; onPause hides the keyboard. Subclasses tune
 * the status bar through two open flags, and start playback or the external topic-training screen
 * with play and toNext.
 */
package com.xh.daily.baseview

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import com.xh.component.base.BaseApplication
import com.xh.daily.BuildConfig
import com.xh.daily.R
import com.xh.daily.dialog.TipDialog
import com.xh.daily.helper.ProgressLoadingViewHelper
import com.xh.daily.player.PlayerActivity
import com.xh.daily.util.StatusBarHelper
import com.xh.daily.util.StatusBarUtil
import com.xh.daily.utils.showToastLong
import com.xh.daily.utils.toast
import com.xh.daily.utils.UserManager
import com.xh.xhcore.common.base.XhBaseActivity
import com.xh.xhcore.common.util.XHTipView
import org.json.JSONObject

abstract class BaseActivity<V : IBaseActView, P : BasePresenter<V>> :
        XhBaseActivity<V, P>(), IBaseActView {

    private val tag=BaseActivity::class.java.simpleName
    /**
     * Single loading overlay on the decor view. attachToView replaces it and
     * getProgressLoadingView creates it on demand; it stays null when the decor view is not a
     * ViewGroup.
     */
    private var mProgressLoadingViewHelper: ProgressLoadingViewHelper? = null
    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    protected lateinit var mStatusBarHelper: StatusBarHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Activity根布局监听状态栏高度，查看log：
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), { view, insets ->
            StatusBarUtil.statusBarHeight = insets.systemWindowInsetTop
            Log.d(tag, "onApplyWindowInsets: statusBarHeight=${StatusBarUtil.statusBarHeight}")
            // The insets are returned as received, so this listener does not consume them.
            insets
        })
        val model = Build.MODEL
        Log.d(tag, "onCreate: model=${model}")
        // 初始化helper
        mStatusBarHelper = StatusBarHelper(window, true)
        // Both flags come from open methods, so a subclass that overrides them changes how the
        // system UI is set up before the padding step below.
        mStatusBarHelper.initActivitySystemUi(isFullScreenWithStatusBar(), nativeStatusBarIsDark())

        // 顶部容器增加状态栏高度的paddingTop
        addTopPadding(findViewById(R.id.root_head))

	    // The loading overlay is built here, at the end of onCreate, rather than on first use.
	    attachToView()
    }

    /**
     * Adds the status bar height to the view's current top padding, so calling it twice on the
     * same view pads it twice. A null view or an unknown height leaves the view unchanged. The
     * height comes from the system dimen resource, not from the insets value recorded in onCreate.
     */
    protected fun addTopPadding(view: View?) {
        val statusBarHeight = getStatusBarHeight()
        if (statusBarHeight <= 0) {
            return
        }
        if (view == null) {
            return
        }
        view.setPadding(
            view.paddingLeft,
            view.paddingTop + statusBarHeight,
            view.paddingRight,
            view.paddingBottom)
    }

    // 系统状态栏高度，取不到时为0
    private fun getStatusBarHeight(): Int {
        // Looks up the platform dimen by name. An id of 0 means the resource is absent, so the
        // height is reported as 0 and both the padding and the margin helpers do nothing.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

	/**
	 * Works like addTopPadding but on the top margin. A null view, or a view whose layout params
	 * are not MarginLayoutParams, is left alone. Reassigning layoutParams makes the view lay out
	 * again with the new margin.
	 */
	protected fun addTopMargin(view: View?) {
        val statusBarHeight = getStatusBarHeight()
        if (statusBarHeight <= 0) {
            return
        }
        val lp = view?.layoutParams as? ViewGroup.MarginLayoutParams
        if (lp != null) {
            lp.topMargin += statusBarHeight
            view!!.layoutParams = lp
        }
    }

    //是否为全屏沉浸式/是否使用原生的状态栏
    protected open fun isFullScreenWithStatusBar(): Boolean {
        return true
    }

    //状态栏的字体颜色是否使用黑色字体
    open fun nativeStatusBarIsDark(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
        // Every screen except the launcher re-checks the user session each time it comes to the
        // front.
        if (!isLauncherActivity()) {
            UserManager.instance.checkUserValidity()
        }

        // The lambda exits the whole application; a null result means there is no update dialog to
        // show.
        val tipDialog = XHTipView.getTipUpdateDialog(getContext()) {
            BaseApplication.getApplication().exitApp()
        }
        // The dialog is not shown on a finishing activity, whose window is going away.
        if (!isFinishing && tipDialog != null) {
            tipDialog.show()
        }
    }

    open fun workAfterFilePermission() {
    }

    override fun onPause() {
        super.onPause()
        Log.d(tag, "onPause: ${this}")
        // Hides any open soft keyboard whenever the screen leaves the foreground.
        closeKeyboard()
    }

    /**
     * 关闭系统软键盘
     */
    protected fun closeKeyboard() {
        // Without a window token the decor view is not attached, so there is no keyboard to hide
        // from it.
        val token: IBinder? = window?.decorView?.windowToken
        if (token != null) {
            val imm =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(token, 0)
        }
    }

    /**
     * Any earlier overlay is dismissed and dropped before its replacement is attached to the decor
     * view.
     */
    override fun attachToView() {
        if (mProgressLoadingViewHelper != null) {
            mProgressLoadingViewHelper!!.dismiss()
            mProgressLoadingViewHelper = null
        }

        val decorView: View = window.decorView
        if (decorView is ViewGroup) {
            mProgressLoadingViewHelper =
                    ProgressLoadingViewHelper.attachToView(decorView)
        }
    }

    /**
     * Recreates the helper when it is missing. It can still return null if the decor view is not a
     * ViewGroup.
     */
    override fun getProgressLoadingView(): ProgressLoadingViewHelper? {
        if (mProgressLoadingViewHelper == null) {
            attachToView()
        }
        return mProgressLoadingViewHelper
    }

    override fun setFillScreen(isFillScreen: Boolean) {
        if (isFinishing) {
            return
        }
        // Callers may be on background threads, so the helper is touched only on the UI thread.
        // Every progress method below follows the same pattern.
        runOnUiThread({
            if (mProgressLoadingViewHelper != null) {
                mProgressLoadingViewHelper!!.setFillScreen(isFillScreen)
            }
        })
    }

    override fun showProgress(vararg args: String) {
        if (isFinishing) {
            return
        }
        // With no arguments the text is an empty string, and arguments after the first are
        // ignored: showProgress("a", "b") shows "a".
        showProgress(progressText = if (args.isEmpty()) "" else args[0])
    }

    override fun showProgress(progressText: String?) {
        if (isFinishing) {
            return
        }
        runOnUiThread({
            if (mProgressLoadingViewHelper != null) {
                // setProgressText returns a nullable helper, so show runs only when it gets one
                // back.
                mProgressLoadingViewHelper!!.setProgressText(progressText)?.show()
            }
        })
    }

    override fun showProgress(progressText: String?, isFillScreen: Boolean) {
        if (isFinishing) {
            return
        }
        runOnUiThread({
            if (mProgressLoadingViewHelper != null) {
                mProgressLoadingViewHelper!!.setFillScreen(isFillScreen)
                    ?.setProgressText(progressText)?.show()
            }
        })
    }

    override fun showProgress(percent: Int, percentType: Int) {
        if (isFinishing) {
            return
        }
        runOnUiThread({
            if (mProgressLoadingViewHelper != null) {
                mProgressLoadingViewHelper!!.setPercentText(percent, percentType)
                    ?.show()
            }
        })
    }

    override fun showProgress(
        progressText: String?, percent: Int,
        percentType: Int
    ) {
        if (isFinishing) {
            return
        }
        runOnUiThread({
            if (mProgressLoadingViewHelper != null) {
                mProgressLoadingViewHelper!!.setProgressText(
                    progressText, percent,
                    percentType
                )?.show()
            }
        })
    }

    override fun showProgress(
        progressText: String?, isFillScreen: Boolean, percent: Int,
        percentType: Int
    ) {
        if (isFinishing) {
            return
        }
        runOnUiThread({
            if (mProgressLoadingViewHelper != null) {
                mProgressLoadingViewHelper!!.setFillScreen(isFillScreen)
                    ?.setProgressText(progressText, percent, percentType)?.show()
            }
        })
    }

    /**
     * Makes the same calls as showProgress(percent, percentType), so it also makes a hidden
     * overlay visible.
     */
    override fun updatePercent(percent: Int, percentType: Int) {
        if (isFinishing) {
            return
        }
        runOnUiThread({
            if (mProgressLoadingViewHelper != null) {
                mProgressLoadingViewHelper!!.setPercentText(percent, percentType)
                    ?.show()
            }
        })
    }

    override fun hideProgress() {
        if (isFinishing) {
            return
        }
        runOnUiThread({
            if (mProgressLoadingViewHelper != null) {
                mProgressLoadingViewHelper!!.dismiss()
            }
        })
    }

    override fun showToast(content: String?) {
        if (isFinishing) {
            return
        }
        // Null or whitespace-only text is dropped, so an empty toast never appears.
        if (content == null || content.isBlank()) {
            return
        }

        runOnUiThread({ content.showToastLong() })
    }

    override fun requestFailed(vararg content: String) {
        if (isFinishing) {
            return
        }
        runOnUiThread({
            // Each non-blank message that TipDialog hands back goes through showToast, which
            // checks again for finishing and blank text.
            TipDialog.show(this@BaseActivity, content) { message ->
                if (!message.isBlank()) {
                    showToast(message)
                }
            }
        })
    }

    /**
     * While the overlay is showing, Back never reaches super. A cancelable overlay is dismissed;
     * otherwise the press is swallowed.
     */
    override fun onBackPressed() {
        if (mProgressLoadingViewHelper != null) {
            if (mProgressLoadingViewHelper!!.isShowing) {
                if (mProgressLoadingViewHelper!!.isCancelable()) {
                    mProgressLoadingViewHelper!!.dismiss()
                }
                return
            }
        }

        super.onBackPressed()
    }

    override fun onDestroy() {
        hideProgress()
        super.onDestroy()
    }

    override fun getContext(): Context {
        return this
    }

    /**
     * Looks for this app's own process, matched by package name, at foreground importance. A null
     * process list counts as background.
     */
    open fun isAppOnForeground(): Boolean {
        // Returns a list of application processes that are running on the device
        val activityManager =
            applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val packageName = applicationContext.packageName
        val appProcesses = activityManager.runningAppProcesses ?: return false
        for (appProcess in appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName == packageName
                && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            ) {
                return true
            }
        }
        return false
    }

    override fun useEventBus(): Boolean {
        return false
    }
    /**
     * Scales by the screen density and truncates: at density 2.75, dp(10) is 27.5 and returns 27.
     */
    protected fun dp(dp: Int): Int    // convert dp to px
    {
        val d = resources.displayMetrics.density
        return (d * dp).toInt()
    }

    /**
     * Starts PlayerActivity with the URL as path and drag-seeking on. It also passes a JSON string
     * holding the lecture id, the resourceType under the lectureType key, and this app's id.
     */
    fun play(lectureId: String,
    resourceType: Int,
    lectureUrl: String,) {
        val dataJson = JSONObject()
        dataJson.put("lectureId", lectureId)
        dataJson.put("lectureType", resourceType)
        dataJson.put("packageName", BuildConfig.APPLICATION_ID)
        val playIntent = Intent(this, PlayerActivity::class.java)
        playIntent.putExtra("path", lectureUrl)
        playIntent.putExtra("play_lecture_key", "")
        //播放器支持快进功能
        playIntent.putExtra("supportDragSpeed", true)
        playIntent.putExtra("play_bury_extras", dataJson.toString())
        startActivity(playIntent)
    }

    /**
     * Opens the topic-training screen by URI, passing the three ids as query parameters. If
     * startActivity throws, for example because no app handles the URI, a toast asks the user to
     * install that app.
     */
    protected fun toNext(bookId:String,catalogId:String,target: String) {
        try {
            val uri = Uri.parse("app://com.xh.xtutor/topic-training?book_id=${bookId}&topic_id=${catalogId}"+
                    "&target_stage=${target}")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: java.lang.Exception) {
            "无法打开AI小海，请确认是否安装".toast()
        }
    }

}

/*
 * Detects the soft keyboard by watching the window's visible height. A global-layout listener on
 * the decor view, registered in init and removed by clearAll, compares each new visible-frame
 * height with the last recorded one. Large drops are reported as keyboard shown and large rises as
 * hidden. The callback is attached after construction, as setListener does.
 */
package com.xh.daily.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

class KeyBoardListenerUtil(activity: Activity) {
    // 上次记录的可视区域高度
    private var rootViewVisibleHeight = 0

    private var rootView: View? = activity.window.decorView

    // 键盘弹出 监听器
    private val mOnGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {

        val r = Rect()
        // r 存放着当前窗体的可视区域
        rootView?.getWindowVisibleDisplayFrame(r)

        val visibleHeight = r.height()

        // A zero baseline means nothing is recorded yet, so the first layout only stores the
        // height; setRootViewVisibleHeight(0) forces this again.
        if (rootViewVisibleHeight == 0) {
            rootViewVisibleHeight = visibleHeight
            return@OnGlobalLayoutListener
        }

        // 可视区域高度没有变化，不处理
        if (rootViewVisibleHeight == visibleHeight) {
            return@OnGlobalLayoutListener
        }

        // 如果可视高度减少超过200，则认为键盘弹出了；增加超过200，则认为键盘被隐藏了
        if (rootViewVisibleHeight - visibleHeight > 200) {

            // 根据 visibleHeight 的高度变化，计算出键盘的高度
            mKeyBoardHeight = rootViewVisibleHeight - visibleHeight
            // Example: with baseline 1600 and a new height of 900, the difference is 700 > 200, so
            // keyBoardShow(700) fires, mKeyBoardHeight becomes 700 and 900 becomes the baseline;
            // going back to 1600 then reports keyBoardHide(700). A change of 200 or less fires
            // nothing.
            onSoftKeyBoardChangeListener?.keyBoardShow(rootViewVisibleHeight - visibleHeight)
            rootViewVisibleHeight = visibleHeight
            return@OnGlobalLayoutListener
        }

        if (visibleHeight - rootViewVisibleHeight > 200) {
            mKeyBoardHeight = 0
            onSoftKeyBoardChangeListener?.keyBoardHide(visibleHeight - rootViewVisibleHeight)
        }

        // Small changes still move the baseline, so later comparisons use the latest height.
        rootViewVisibleHeight = visibleHeight

    }

    /**
     * Runs after the listener property above is initialised, since Kotlin executes initialisers
     * and init blocks in declaration order.
     */
    init {
        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(mOnGlobalLayoutListener)
    }

    // 软键盘弹出高度
    var mKeyBoardHeight = 0

    // 监听软键盘弹出
    var onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener? = null

    fun setRootViewVisibleHeight(rootViewVisibleHeight: Int) {
        this.rootViewVisibleHeight = rootViewVisibleHeight
    }


    /**
     * 定义 键盘变化的 回调接口
     */
    interface OnSoftKeyBoardChangeListener {
        /**
         * 键盘被隐藏时
         * @param height
         */
        fun keyBoardHide(height: Int)

        /**
         * 键盘弹出了时
         * @param height
         */
        fun keyBoardShow(height: Int)
    }

    companion object {
        private val TAG = KeyBoardListenerUtil::class.java.simpleName

        /**
         * 创建工具并设置键盘变化监听
         * @param activity
         */
        @JvmStatic
        fun setListener(
            activity: Activity,
            onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener?
        ): KeyBoardListenerUtil {
            // 监听 键盘大小改变
            val kl = KeyBoardListenerUtil(activity)
            kl.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener
            return kl
        }
    }

    /**
     * 资源清理
     */
    fun clearAll() {
        rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(mOnGlobalLayoutListener)
        onSoftKeyBoardChangeListener = null
    }


}

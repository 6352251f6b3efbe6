/*
 * Puts an activity into sticky immersive mode with the navigation bar hidden, and can stretch or
 * pad a chosen view so content reaches beneath or clears the system bars. hideNavigationBar is the
 * single public entry point: it resets window flags, sizes the target view, applies system UI
 * flags, then pads the view for the hidden state. A visibility listener redoes that padding
 * whenever the bar appears or disappears, and hides the bar again after a delay. First-seen
 * paddings are cached per view, so repeated passes recompute from them instead of stacking.
 */
package com.xh.daily.util

import android.app.Activity
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import java.util.WeakHashMap

object SystemUiController {

    /**
     * Delay before a navigation bar the user has revealed is hidden again.
     */
    private const val NAVIGATION_BAR_AUTO_HIDE_DELAY_MS = 2500L

    /**
     * Weak keys let cached entries go once a view is collected; each value is that view's padding
     * when it was first adjusted.
     */
    private val originalTopPaddings = WeakHashMap<View, Int>()
    private val originalBottomPaddings = WeakHashMap<View, Int>()

    fun hideNavigationBar(
        activity: Activity,
        extraSystemUiFlags: Int = 0,
        adjustContentForNavigationBar: Boolean = false,
        adjustedViewId: Int = android.R.id.content,
        drawBehindNavigationBar: Boolean = false,
        keepStatusBarSpace: Boolean = false
    ) {
        val window = activity.window
        val decorView: View = window.decorView
        val fullscreenFlag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // Both flags are cleared first so a previous call's choice does not persist; NO_LIMITS is
        // added back only when drawing behind the bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        if (drawBehindNavigationBar) {
            // 允许内容铺到底部导航栏区域；底部避让仍由 adjustContentForNavigationBar 控制。
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            (decorView as? ViewGroup)?.clipChildren = false

            val content = activity.findViewById<ViewGroup>(android.R.id.content)
            content?.clipChildren = false
            content?.clipToPadding = false

            // Sets the target to the full physical display height, which includes the navigation
            // bar area, so it extends under the bar.
            expandAdjustedViewToRealDisplayHeight(
                activity = activity,
                adjustedViewId = adjustedViewId,
                keepStatusBarSpace = keepStatusBarSpace
            )
        } else {
            // Restores MATCH_PARENT, undoing an expansion from an earlier call that drew behind
            // the bar.
            resetAdjustedViewHeight(
                activity = activity,
                adjustedViewId = adjustedViewId
            )
        }

        // LAYOUT_FULLSCREEN lets content lay out under the status bar; the matching top padding is
        // added only when adjustContentForNavigationBar is true.
        val systemUiFlags = (if (keepStatusBarSpace) fullscreenFlag else 0) or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            extraSystemUiFlags

        decorView.systemUiVisibility = systemUiFlags
        updateContentBottomForNavigationBar(
            activity = activity,
            navVisible = false,
            adjustContentForNavigationBar = adjustContentForNavigationBar,
            adjustedViewId = adjustedViewId,
            keepStatusBarSpace = keepStatusBarSpace,
        )

        // Only one such listener is kept per view, so a later call replaces the earlier listener
        // and its captured options.
        decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            val navVisible = (visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
            updateContentBottomForNavigationBar(
                activity = activity,
                navVisible = navVisible,
                adjustContentForNavigationBar = adjustContentForNavigationBar,
                adjustedViewId = adjustedViewId,
                keepStatusBarSpace = keepStatusBarSpace,
            )

            // Visible means the user revealed the bar: content is padded at once, and after 2500
            // ms the same flags are reapplied and the padding is removed.
            if (navVisible) {
                decorView.postDelayed({
                    decorView.systemUiVisibility = systemUiFlags
                    updateContentBottomForNavigationBar(
                        activity = activity,
                        navVisible = false,
                        adjustContentForNavigationBar = adjustContentForNavigationBar,
                        adjustedViewId = adjustedViewId,
                        keepStatusBarSpace = keepStatusBarSpace,
                    )
                }, NAVIGATION_BAR_AUTO_HIDE_DELAY_MS)
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }

    private fun updateContentBottomForNavigationBar(
        activity: Activity,
        navVisible: Boolean,
        adjustContentForNavigationBar: Boolean,
        adjustedViewId: Int,
        keepStatusBarSpace: Boolean,
    ) {
        // With adjustment off, paddings are never touched or cached.
        if (!adjustContentForNavigationBar) return

        val content = activity.findViewById<View>(adjustedViewId) ?: return
        // Always computing from the cached originals keeps repeated calls from accumulating, e.g.
        // original bottom 0 with a 48 px bar gives 48 px when visible and 0 when hidden.
        val originalTopPadding = originalTopPaddings.getOrPut(content) { content.paddingTop }
        val originalBottomPadding =
            originalBottomPaddings.getOrPut(content) { content.paddingBottom }
        val bottomPadding = if (navVisible) {
            getNavigationBarHeight(activity)
        } else {
            0
        }
        // Example: original top 10 plus a 24 px status bar gives 34 px, the same value on every
        // call.
        val topPadding = if (keepStatusBarSpace) {
            originalTopPadding + getStatusBarHeight(activity)
        } else {
            originalTopPadding
        }

        content.setPadding(
            content.paddingLeft,
            topPadding,
            content.paddingRight,
            originalBottomPadding + bottomPadding
        )
        content.requestLayout()
    }

    private fun getNavigationBarHeight(activity: Activity): Int {
        val resourceId =
            activity.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the dimen is absent, so the height counts as 0 and no
        // padding is added.
        if (resourceId <= 0) return 0
        return activity.resources.getDimensionPixelSize(resourceId)
    }

    private fun getStatusBarHeight(activity: Activity): Int {
        val resourceId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId <= 0) return 0
        return activity.resources.getDimensionPixelSize(resourceId)
    }

    private fun resetAdjustedViewHeight(
        activity: Activity,
        adjustedViewId: Int,
    ) {
        val target = activity.findViewById<View>(adjustedViewId) ?: return
        val layoutParams = target.layoutParams ?: return
        if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            target.layoutParams = layoutParams
        }
        target.requestLayout()
    }

    private fun expandAdjustedViewToRealDisplayHeight(
        activity: Activity,
        adjustedViewId: Int,
        keepStatusBarSpace: Boolean,
    ) {
        val target = activity.findViewById<View>(adjustedViewId) ?: return
        val displayHeight = getRealDisplayHeight(activity)
        // A zero or negative display height leaves the view unchanged.
        if (displayHeight <= 0) return

        val layoutParams = target.layoutParams ?: return
        // Layout params are reassigned only when the height differs, but a layout pass is
        // requested either way.
        if (layoutParams.height != displayHeight) {
            layoutParams.height = displayHeight
            target.layoutParams = layoutParams
        }
        target.requestLayout()
    }

    private fun getRealDisplayHeight(activity: Activity): Int {
        // getRealMetrics reports the full screen size, including areas used by system decorations,
        // unlike getMetrics.
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        val display = activity.windowManager.defaultDisplay
        @Suppress("DEPRECATION")
        display.getRealMetrics(metrics)
        return metrics.heightPixels
    }
}

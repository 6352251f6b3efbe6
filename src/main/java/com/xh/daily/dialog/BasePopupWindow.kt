/*
 * Base for anchored popups: a subclass gives a layout id and wires its views in initPopupView, and
 * the base inflates that layout on first use, makes it the content view and shows it below an
 * anchor. rootView caches the inflated view, so inflation and initPopupView run once after the
 * first success. alphaBackground pairs showing with dismissing: showAsDropDown dims the host
 * activity's window and dismiss restores full opacity, so the flag should be set before show and
 * left alone until dismiss.
 */
package com.xh.daily.dialog

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import com.xh.daily.R

/**
 * A drop-down popup built from getLayoutResId(). The view is built on first use (after the
 * subclass is constructed) and handed to initPopupView. The popup takes focus, and a touch
 * outside or Back dismisses it. The layout may hold two arrow views, R.id.iv_arrow_up and
 * R.id.iv_arrow_down, pointing at the anchor from below and from above.
 */
abstract class BasePopupWindow(val context: Context) : PopupWindow(context) {

    private var rootView: View? = null
    private var alphaBackground = false

    /**
     * Focusable plus outside-touchable let a touch outside close the popup, and the transparent
     * drawable gives the window a background without painting over the layout.
     */
    init {
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    abstract fun getLayoutResId(): Int

    abstract fun initPopupView(rootView: View)

    /** Shows the popup below anchor. */
    open fun show(view: View) {
        // When inflation fails nothing is shown, so the popup never opens empty.
        getPopupRootView() ?: return
        showAsDropDown(view)
    }

    /** The popup's root view, built on the first call; null if the layout cannot be inflated. */
    fun getPopupRootView(): View? {
        if (rootView == null) {
            val view = try {
                // The throwaway FrameLayout supplies parent layout params for the root's layout_
                // attributes, while attachToRoot false keeps the view unattached.
                LayoutInflater.from(context).inflate(getLayoutResId(), FrameLayout(context), false)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } ?: return null
            rootView = view
            contentView = view
            initPopupView(view)
        }
        return rootView
    }

    fun getUpArrowImage(): View? = getPopupRootView()?.findViewById(R.id.iv_arrow_up)

    fun getDownArrowImage(): View? = getPopupRootView()?.findViewById(R.id.iv_arrow_down)

    /** With true, the activity behind is dimmed while the popup shows. */
    fun setAlphaBackground(alphaBackground: Boolean) {
        this.alphaBackground = alphaBackground
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        if (alphaBackground) setWindowAlpha(0.5f)
    }

    override fun dismiss() {
        super.dismiss()
        if (alphaBackground) setWindowAlpha(1f)
    }

    private fun setWindowAlpha(alpha: Float) {
        var base: Context? = context
        // Steps down through ContextWrapper layers such as themed wrappers until an Activity is
        // found; any other context leaves the window untouched.
        while (base is ContextWrapper && base !is Activity) base = base.baseContext
        val window = (base as? Activity)?.window ?: return
        // Assigning attributes back is what makes the window apply the new alpha.
        window.attributes = window.attributes.apply { this.alpha = alpha }
    }
}

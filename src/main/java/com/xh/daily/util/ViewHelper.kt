/*
 * Wires click and double-tap handlers onto views. Each click helper wraps the caller's lambda in
 * an anonymous ViewShakeOnClickListener, whose timing check decides whether the lambda runs or the
 * rapid-click path runs instead. The NoMsg variants only turn off that path's toast. Every helper
 * replaces whatever click or touch listener the view already had.
 */
package com.xh.daily.util

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

object ViewHelper {

    @JvmStatic
    fun shakeClick(view: View?, clicker: (view: View) -> Unit) {
        // A null view is ignored, and no listener is created.
        view ?: return
        view.setOnClickListener(object : ViewShakeOnClickListener() {
            override fun onViewClick(view: View, viewId: Int) {
                clicker(view)
            }
        })
    }

    /**
     * 不显示禁止重复点击
     */
    fun shakeClickNoMsg(view: View?, clicker: (view: View) -> Unit) {
        view ?: return
        view.setOnClickListener(object : ViewShakeOnClickListener(showShakeMsg = false) {
            override fun onViewClick(view: View, viewId: Int) {
                clicker(view)
            }
        })
    }

    fun shakeClicks(clicker: (view: View, viewId: Int) -> Unit, vararg viewList: View?) {
        // One listener instance serves every view in the list, so all of them share a single
        // TimeIntervalHelper, and whatever timing state it keeps applies across the whole group
        // rather than per view.
        val listener = object : ViewShakeOnClickListener() {
            override fun onViewClick(view: View, viewId: Int) {
               clicker(view, viewId)
            }
        }
        for (view in viewList) {
            if (view == null) continue
            view.setOnClickListener(listener)
        }
    }

    /**
     * 不显示禁止重复点击
     */
    fun shakeClicksNoMsg(clicker: (view: View, viewId: Int ) -> Unit, vararg viewList: View?) {
        val listener = object : ViewShakeOnClickListener(showShakeMsg = false) {
            override fun onViewClick(view: View, viewId: Int) {
                clicker(view, viewId)
            }
        }
        for (view in viewList) {
            if (view == null) continue
            view.setOnClickListener(listener)
        }
    }


    fun onDoubleTap(view: View, clicker: (view: View) -> Unit) {
        val detector = GestureDetector(view.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent?): Boolean {
                clicker(view)
                return true
            }
        })
        detector.setIsLongpressEnabled(false) // 避免 Long Press 事件的干扰
        // The lambda returns the detector's result, and a true result stops the event from
        // reaching the view's own touch handling.
        view.setOnTouchListener { _, event ->
            detector.onTouchEvent(event) }
    }

}

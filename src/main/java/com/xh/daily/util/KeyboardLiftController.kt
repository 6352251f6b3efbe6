/*
 * Turns KeyBoardListenerUtil's show and hide reports into the onKeyboardShown and onKeyboardHidden
 * callbacks. The hidden callback is delayed by restoreDelayMs through a runnable posted on
 * rootView. A show that arrives during that delay cancels the pending restore, so a quick
 * hide-then-show never reaches onKeyboardHidden. Callbacks begin only after start.
 */
package com.xh.daily.util

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.WindowManager

class KeyboardLiftController(
    private val activity: Activity,
    private val rootView: View,
    private val adjustedViewId: Int,
    private val restoreDelayMs: Long,
    private val onKeyboardShown: (Int) -> Unit,
    private val onKeyboardHidden: () -> Unit,
) {
    private val TAG = "KeyboardLift"
    private var keyboardVisible = false
    private var keyBoardListener: KeyBoardListenerUtil? = null
    private val restoreRunnable = Runnable {
        keyboardVisible = false
        onKeyboardHidden()
    }

    fun applySoftInputMode() {
        activity.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
    }

    fun start() {
        // Any previous listener is detached first, so repeated start calls do not stack layout
        // listeners.
        keyBoardListener?.clearAll()
        keyBoardListener = KeyBoardListenerUtil.setListener(
            activity,
            object : KeyBoardListenerUtil.OnSoftKeyBoardChangeListener {
                override fun keyBoardShow(height: Int) {
                    Log.d(TAG, "keyBoardShow: height=$height")
                    handleKeyboardVisibilityChanged(true, height)
                }

                override fun keyBoardHide(height: Int) {
                    Log.d(TAG, "keyBoardHide: height=$height")
                    handleKeyboardVisibilityChanged(false, height)
                }
            }
        )
    }

    fun stop() {
        // The pending restore is cancelled and the layout listener detached.
        rootView.removeCallbacks(restoreRunnable)
        keyBoardListener?.clearAll()
    }

    fun scheduleRestoreAfterKeyboardHidden() {
        // Removing before posting keeps at most one restore pending, and the delay restarts from
        // this call.
        rootView.removeCallbacks(restoreRunnable)
        rootView.postDelayed(restoreRunnable, restoreDelayMs)
    }

    private fun handleKeyboardVisibilityChanged(visible: Boolean, keyboardHeight: Int) {
        if (visible) {
            rootView.removeCallbacks(restoreRunnable)
            keyboardVisible = true
            onKeyboardShown(keyboardHeight)
            return
        }
        // A hide is acted on only after a recorded show, so a hide with no earlier show schedules
        // nothing.
        if (keyboardVisible) {
            keyboardVisible = false
            scheduleRestoreAfterKeyboardHidden()
        }
    }
}

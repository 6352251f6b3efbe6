package com.xh.dict.common.wrapper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.xh.daily.util.ViewHelper

/**
 * Inflates layoutId with this group as parent (so the root gets its layout params) and returns
 * the inflated root; with attachToRoot it is also added (for a <merge> layout, returns this).
 */
@JvmOverloads
fun ViewGroup.inflate(@LayoutRes layoutId: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)

/** Debounced click (800 ms, see ViewShakeOnClickListener) that ignores fast repeats silently. */
fun View.shakeClickNoMsg(clicker: (view: View) -> Unit) = ViewHelper.shakeClickNoMsg(this, clicker)

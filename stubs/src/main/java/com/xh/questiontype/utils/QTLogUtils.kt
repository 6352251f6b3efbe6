// Stand-in for the question-type library's QTLogUtils: logcat wrapper.
package com.xh.questiontype.utils

import android.util.Log

object QTLogUtils {
    private const val TAG = "QT"

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}

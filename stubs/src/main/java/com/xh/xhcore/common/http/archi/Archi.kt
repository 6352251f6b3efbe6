// Stand-in for the core library's MD5Util and ThreadUtil (package http.archi).
package com.xh.xhcore.common.http.archi

import android.os.Handler
import android.os.Looper
import java.security.MessageDigest

object MD5Util {
    @JvmStatic
    fun encode(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}

object ThreadUtil {
    /** toMain true: run on the main thread (at once when already there); false: run here. */
    @JvmStatic
    fun toMainThread(toMain: Boolean, runnable: Runnable) {
        if (!toMain || Looper.myLooper() == Looper.getMainLooper()) runnable.run()
        else Handler(Looper.getMainLooper()).post(runnable)
    }
}

/*
 * Kotlin extensions that show toasts through ToastUtil with the application context. Int receivers
 * are string resource ids resolved with getText, and toast() is the short form for strings.
 */
package com.xh.daily.utils

import android.widget.Toast
import com.xh.view.ToastUtil
import com.xh.xhcore.common.base.XhBaseApplication

fun Int.showToastShort() {
    // An id that matches no resource makes getText throw Resources.NotFoundException.
    ToastUtil.showToast(XhBaseApplication.mContext, XhBaseApplication.mContext.getText(this).toString(), Toast.LENGTH_SHORT)
}

/**
 * 短toast
 */
fun String.showToastShort() {
    ToastUtil.showToast(XhBaseApplication.mContext, this, Toast.LENGTH_SHORT)
}

fun Int.showToastLong() {
    ToastUtil.showToast(XhBaseApplication.mContext, XhBaseApplication.mContext.getText(this).toString(), Toast.LENGTH_LONG)
}

/**
 * 长toast
 */
fun String.showToastLong() {
    ToastUtil.showToast(XhBaseApplication.mContext, this, Toast.LENGTH_LONG)
}

fun String.toast() {
    showToastShort()
}

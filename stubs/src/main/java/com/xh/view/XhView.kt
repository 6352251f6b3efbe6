// Stand-in for the com.xh.view UI library's ToastUtil, TipDialogHelper and XHAlertDialog: plain Toasts and AlertDialogs.
package com.xh.view

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.widget.Toast

object ToastUtil {
    @JvmStatic
    fun showToast(context: Context?, text: String?, duration: Int) {
        if (context != null) Toast.makeText(context, text, duration).show()
    }

    @JvmStatic
    fun showShort(context: Context?, text: String?) = showToast(context, text, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showLong(context: Context?, text: String?) = showToast(context, text, Toast.LENGTH_LONG)
}

class XHAlertDialog {
    interface DialogActionListener {
        fun onNegativeAction(dialog: Dialog)

        fun onPositiveAction(dialog: Dialog)

        fun onReportAction(dialog: Dialog)
    }
}

object TipDialogHelper {
    interface OnDismissListener {
        fun onDismiss()
    }

    /** Knows no error code that needs a dialog of its own: always false, so the caller shows its message. */
    @JvmStatic
    fun showTipDialog(activity: Activity?, code: Int, arg1: String?, arg2: String?): Boolean = false

    @JvmStatic
    fun showTipDialog(activity: Activity?, code: Int, arg1: String?, arg2: String?, listener: OnDismissListener?): Boolean = false

    /** A dialog with the title, the content and one button, which calls listener.onPositiveAction. */
    @JvmStatic
    fun showNoNegativeDialog(activity: Activity, title: String?, content: String?, button: String?, listener: XHAlertDialog.DialogActionListener?) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity).setTitle(title).setMessage(content).setCancelable(false)
            .setPositiveButton(button) { d, _ -> listener?.onPositiveAction(d as Dialog) }
            .show()
    }
}

/*
 * Turns a four-element tips array into either a dialog or a plain message. Each show overload
 * checks the activity, callback and array, strips one leading sign from the code string, parses
 * it, and lets TipDialogHelper handle the code first. Only when the helper returns false does it
 * look up the code's text in ErrorCode and pass that text, or tips[3] when the text is empty, to
 * the callback. The overload without a dismiss listener also shows a single-button dialog for the
 * topic-read-pack error code.
 */
package com.xh.daily.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.xh.daily.bean.ErrorCode;
import com.xh.view.TipDialogHelper;
import com.xh.view.XHAlertDialog;

/**
 * 类的介绍：tip弹窗
 */
public class TipDialog {

    /**
     * Receives the final text when no dialog handles the code.
     */
    public static interface MessageCallback {
        void showMessage(String message);
    }

    //tips依次为：错误码、传给showTipDialog的两个参数、默认提示
    public static void show(Activity activity, String[] tips, MessageCallback cb) {
        if (activity == null || cb == null) {
            return;
        }
        // An array whose length is not exactly four is ignored silently, as are empty or
        // non-numeric codes below.
        if (tips == null || tips.length != 4) {
            return;
        }
        String tipCodeStr = tips[0];
        if (TextUtils.isEmpty(tipCodeStr)) {
            return;
        }
        // Only the first sign is removed and it is then discarded, so "-12" and "12" yield the
        // same code.
        if (tipCodeStr.startsWith("+") || tipCodeStr.startsWith("-")) {
            tipCodeStr = tipCodeStr.substring(1);
        }
        if (!TextUtils.isDigitsOnly(tipCodeStr)) {
            return;
        }
        // isDigitsOnly does not limit length, so a digit string too large for an int makes
        // parseInt throw NumberFormatException.
        int tipCode = Integer.parseInt(tipCodeStr);
        if (tipCode == ErrorCode.TOPIC_READ_PACK_ERROR) {
            showTopicReadPackErrorDialog(activity);
            return;
        }
        if (TipDialogHelper.showTipDialog(activity, tipCode, tips[1], tips[2])) {//自定义操作
            return;
        }
        String contentTip = ErrorCode.getValue(tipCode);
        //展示提示信息
        cb.showMessage(TextUtils.isEmpty(contentTip) ? tips[3] : contentTip);
    }

    /**
     * 主题读包出错dialog，只展示单个按钮
     */
    private static void showTopicReadPackErrorDialog(Activity activity) {
        // Every action, including report, only dismisses the dialog.
        TipDialogHelper.showNoNegativeDialog(activity, "提 示", ErrorCode.getValue(ErrorCode.TOPIC_READ_PACK_ERROR), "知道了", new XHAlertDialog.DialogActionListener() {
            @Override
            public void onNegativeAction(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositiveAction(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onReportAction(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    //tips依次为：错误码、传给showTipDialog的两个参数、默认提示
    public static void show(Activity activity, String[] tips, MessageCallback cb, TipDialogHelper.OnDismissListener onDismissListener) {
        if (activity == null || cb == null) {
            return;
        }
        if (tips == null || tips.length != 4) {
            return;
        }
        String tipCodeStr = tips[0];
        if (TextUtils.isEmpty(tipCodeStr)) {
            return;
        }
        if (tipCodeStr.startsWith("+") || tipCodeStr.startsWith("-")) {
            tipCodeStr = tipCodeStr.substring(1);
        }
        if (!TextUtils.isDigitsOnly(tipCodeStr)) {
            return;
        }
        int tipCode = Integer.parseInt(tipCodeStr);
        // The dismiss listener goes only to the helper. When the helper declines and the callback
        // shows a message, this method never invokes the listener.
        if (TipDialogHelper.showTipDialog(activity, tipCode, tips[1], tips[2], onDismissListener)) {//自定义操作
            return;
        }
        String contentTip = ErrorCode.getValue(tipCode);
        //展示提示信息
        cb.showMessage(TextUtils.isEmpty(contentTip) ? tips[3] : contentTip);
    }
}

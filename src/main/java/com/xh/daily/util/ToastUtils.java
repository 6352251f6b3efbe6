/*
 * Shows text or custom-view toasts from any thread, running the work directly on the main thread
 * or posting it to a Handler on the main looper. A single static Toast is shared. Text toasts
 * reuse it while it still has a standard message view, custom-view toasts reuse it and swap its
 * view, and cancel dismisses it and drops it. showWithDToast builds a styled TextView each time
 * and shows it through DToast without touching the shared toast.
 */
package com.xh.daily.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dovar.dtoast.DToast;
import com.xh.xhcore.common.base.XhBaseApplication;

/**
 * Toast统一管理类
 */
public class ToastUtils {

    /**
     * Throws so that even code inside the class cannot make an instance.
     */
    private ToastUtils() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("Cannot be instantiated");
    }

    /**
     * Toast对象
     */
    private static Toast mToast;

    /**
     * Handler对象
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * Every toast and view in this class is built with this context.
     */
    private static Context getContext() {
        return XhBaseApplication.getXhBaseApplication();
    }

    /**
     * 显示短时的Toast
     * 此方法可以在非UI线程调用
     *
     * @param text Toast的内容
     */
    public static void showShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    /**
     * 显示短时的Toast
     * 此方法可以在非UI线程调用
     *
     * @param resId Toast的内容（字符串资源id）
     */
    public static void showShort(int resId) {
        // The string lookup runs on the caller's thread before any posting, so an unknown id
        // throws there.
        show(getContext().getString(resId), Toast.LENGTH_SHORT);
    }

    /**
     * 显示长时的Toast
     * 此方法可以在非UI线程调用
     *
     * @param text Toast的内容
     */
    public static void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    /**
     * 显示长时的Toast
     * 此方法可以在非UI线程调用
     *
     * @param resId Toast的内容（字符串资源id）
     */
    public static void showLong(int resId) {
        show(getContext().getString(resId), Toast.LENGTH_LONG);
    }

    /**
     * 显示Toast
     * 此方法可以在非UI线程调用
     *
     * @param text     Toast的内容
     * @param duration Toast显示时长
     */
    public static void show(final String text, final int duration) {
        // Null and empty text are dropped silently with nothing shown.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (isMainThread()) {
            showInternal(text, duration);
        } else {
            // Posting keeps every read and write of mToast on the main thread, so the shared field
            // needs no locking.
            mHandler.post(() -> showInternal(text, duration));
        }
    }

    public static void showWithDToast(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (isMainThread()) {
            showWithDToastInternal(text);
        } else {
            mHandler.post(() -> showWithDToastInternal(text));
        }
    }

    private static void showWithDToastInternal(String text) {

        TextView tv = new TextView(getContext());
        tv.setText(text);
        // Padding values are raw pixels, so the on-screen size varies with screen density, while
        // setTextSize(14) is in sp.
        tv.setPadding(48, 24, 48, 24);
        tv.setTextColor(0xFFFFFFFF);
        tv.setTextSize(14);

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(0xCC000000);
        gd.setCornerRadius(24f);
        tv.setBackground(gd);

        DToast.make(getContext())
                .setView(tv)
                .setGravity(Gravity.CENTER)
                .show();

    }

    /**
     * 显示Toast
     * 此方法可以在非UI线程调用
     *
     * @param view     Toast的视图（可以是由自定义View或者其他）
     * @param duration Toast显示时长
     */
    public static void showView(final View view, final int duration) {
        if (isMainThread()) {
            showViewInternal(view, duration);
        } else {
            mHandler.post(() -> showViewInternal(view, duration));
        }
    }

    /**
     * 取消Toast
     */
    public static void cancel() {
        if (isMainThread()) {
            cancelInternal();
        } else {
            mHandler.post(() -> cancelInternal());
        }
    }

    private static void showInternal(String text, int duration) {
        // One shared toast means a new message replaces the text of one still showing instead of
        // queueing behind it. A toast left holding a custom view by showView has no message view
        // to take the text, so a new one is made.
        if (mToast == null || mToast.getView() != null && mToast.getView().findViewById(android.R.id.message) == null) {
            mToast = Toast.makeText(getContext(), text, duration);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            /**
             * 复用已有的mToast，只更新文字内容和显示时长
             */
            mToast.setText(text);
            // Gravity set when the toast was first made is kept.
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    private static void showViewInternal(View view, int duration) {
        if (mToast == null) {
            mToast = new Toast(getContext());
        }
        // If the shared toast was a text toast, this replaces its view. The next showInternal then
        // finds no message view and builds a new text toast.
        mToast.setView(view);
        mToast.setDuration(duration);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    private static void cancelInternal() {
        if (mToast != null) {
            mToast.cancel();
            // Dropped so the next show builds a new toast instead of reusing a cancelled one.
            mToast = null;
        }
    }

    private static boolean isMainThread() {
        // A thread with no looper gets null from myLooper, which is not equal to the main looper,
        // so such callers post.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}

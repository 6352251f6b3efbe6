/*
 * Holds one static Handler that runs Runnables on the looper of the thread that called
 * initViewHandler, either posted directly or wrapped in a tagged message. Every static method here
 * dereferences viewHandler, which is null until initViewHandler runs. Because the no-argument
 * Handler constructor binds to the calling thread's looper, work runs on the main thread only if
 * initViewHandler was called there.
 */
package com.xh.daily.util;

import android.os.Handler;
import android.os.Message;

public class ViewHandler extends Handler {

    private static final String TAG = "ViewHandler";
    private static ViewHandler viewHandler;

    public static void initViewHandler() {
        viewHandler = new ViewHandler();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Messages with other kinds of obj are ignored; only ViewHandlerMsg payloads run their
        // Runnable.
        if (msg.obj == null) {
            return;
        }

        if (msg.obj instanceof ViewHandlerMsg) {
            ViewHandlerMsg viewHandlerMsg = (ViewHandlerMsg) msg.obj;
            // The tag is read on the handler thread. Because the field is volatile, a null written
            // from another thread before this point is seen, and the Runnable is skipped.
            if (viewHandlerMsg.tag == null) {
                return;
            }

            if (viewHandlerMsg.runnable != null) {
                viewHandlerMsg.runnable.run();
            }
        }
    }

    public static void runOnMain(Runnable runnable) {
        viewHandler.post(runnable);
    }

    public static void runOnMainDelayed(Runnable runnable, long delayMillis) {
        viewHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * 以消息方式在主线程执行，tag 为空时不执行
     * @param runnable
     * @param tag
     */
    public static void runOnMain(Runnable runnable, Object tag) {
        ViewHandlerMsg viewHandlerMsg = new ViewHandlerMsg();
        viewHandlerMsg.runnable = runnable;
        viewHandlerMsg.tag = tag;

        Message msg = Message.obtain();
        // handleMessage does not check what; it dispatches on obj alone.
        msg.what = -100;
        msg.obj = viewHandlerMsg;
        viewHandler.sendMessage(msg);
    }

    static class ViewHandlerMsg {
        Runnable runnable;
        volatile Object tag;
    }


}

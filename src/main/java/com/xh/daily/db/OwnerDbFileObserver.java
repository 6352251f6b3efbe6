/*
 * Watches a database path and shuts the app down when the watched file is deleted, has its
 * attributes changed, or is closed after writing. Both startWatching and stopWatching call the
 * platform only when a path was given, and they print any exception instead of throwing it.
 * onEvent stops watching first, then asks the current application, if one is registered, to exit.
 */
package com.xh.daily.db;

import android.os.FileObserver;

import com.xh.component.base.BaseApplication;
import com.xh.component.base.OnApplicationListener;
import com.xh.xhcore.common.http.strategy.LogUtils;

/**
 * 类的介绍：用于监听当前dao対應db被删除
 */
public class OwnerDbFileObserver extends FileObserver {

    private static final String TAG = "OwnerDbFileObserver";
    private String path;

    public OwnerDbFileObserver(String path) {
        super(path);//监听的路径
        this.path = path;
    }

    @Override
    public void onEvent(int event, String path) {
        // Events are compared with ==, so an event value that combines any extra bits with these
        // codes does not match.
        if (event == FileObserver.DELETE || event == FileObserver.ATTRIB
                || event == FileObserver.CLOSE_WRITE
                || event == FileObserver.DELETE_SELF) {
            LogUtils.e(TAG, "数据库FileObserver event:" + event + "，path：" + path);
            stopWatching();
            OnApplicationListener application = BaseApplication.getApplication();
            if (application != null) {
                application.exitApp();
            }
        }
    }

    @Override
    public void startWatching() {
        try {
            if (path != null) {
                super.startWatching();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopWatching() {
        try {
            if (path != null) {
                super.stopWatching();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

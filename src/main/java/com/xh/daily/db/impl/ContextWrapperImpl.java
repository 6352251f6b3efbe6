/*
 * Builds a ContextWrapper whose database lookups resolve inside a given directory. getDatabasePath
 * maps a name to a file through FileUtils.createTargetDir and starts the DbFileObserver for that
 * path. Both openOrCreateDatabase overrides go through getDatabasePath, so every open also starts
 * the watch. A failure to start the observer is printed and does not stop the path from being
 * returned.
 */
package com.xh.daily.db.impl;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.xh.daily.db.DbFileObserver;
import com.xh.daily.db.IContextWrapper;
import com.xh.daily.util.FileUtils;

import java.io.File;

/**
 * 类的介绍：获取context封装类
 */
public class ContextWrapperImpl implements IContextWrapper {

    @Override
    public ContextWrapper getContextWrapper(Context context, String dbDir) {
        return new ContextWrapper(context) {

            @Override
            public File getDatabasePath(String name) {
                // dbDir is captured from the enclosing method, so each wrapper stays bound to the
                // directory it was created with.
                File targetDir = FileUtils.createTargetDir(dbDir, name);
                try {
                    //设置监听
                    DbFileObserver.getInstance(targetDir.getAbsolutePath()).startWatching();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return targetDir;
            }

            @Override
            public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
                File databasePath = getDatabasePath(name);
                // The mode and cursor factory passed in are ignored, and the database opens with a
                // null factory.
                return SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            }

            @Override
            public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
                File databasePath = getDatabasePath(name);
                // The mode, factory and error handler arguments are all ignored here, the same as
                // in the shorter overload.
                return SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            }
        };
    }
}

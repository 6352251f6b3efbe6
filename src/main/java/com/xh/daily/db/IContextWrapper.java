/*
 * Declares one method returning a ContextWrapper for a context and name.
 */
package com.xh.daily.db;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * 对数据库进行处理
 */
public interface IContextWrapper {
    ContextWrapper getContextWrapper(Context context, String name);
}

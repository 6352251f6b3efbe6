/*
 * Contract with a single init method taking an Android Context.
 */
package com.xh.daily.db;

import android.content.Context;

public interface IDbService {
    /**
     * 用于初始化数据库等信息
     */
    void init(Context context);
}

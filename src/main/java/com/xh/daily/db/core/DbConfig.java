/*
 * Holds the database file name and a shared, initially empty, mutable list of DAO classes.
 */
package com.xh.daily.db.core;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

/**
 * 类的介绍：数据配置类
 */
class DbConfig {

    static final String DB_NAME = "dailyDrill.db";

    static final List<Class<? extends AbstractDao<?, ?>>> DAO_CLAZZ = new ArrayList<>();
}

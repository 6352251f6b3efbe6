/*
 * Wraps greenDAO's QueryBuilder so that each overridden builder, query and execution method runs
 * the parent implementation inside a try block. On any exception it prints the stack trace, asks
 * the current application to exit through restart, and returns null, or 0 for count. Instances are
 * made by internalCreate from a DAO. Callers must therefore expect null from chain methods such as
 * where, limit or orderAsc once a failure has started the exit, and must not keep chaining on that
 * result.
 */
package com.xh.daily.db;

import com.xh.component.base.BaseApplication;
import com.xh.component.base.OnApplicationListener;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * 类的介绍：QueryBuilder包裹类，出错时退出应用
 */
public class QueryBuilderWrap<T> extends QueryBuilder<T> {

    /**
     * Accepts a DAO with any key type and uses the constructor that takes no table prefix
     * argument.
     */
    public static <T2> QueryBuilderWrap<T2> internalCreate(AbstractDao<T2, ?> dao) {
        return new QueryBuilderWrap<>(dao);
    }

    /**
     * Fetches the current application and calls exitApp only when one is registered. With none,
     * nothing happens and the caller simply returns its fallback value.
     */
    private void restart() {
        OnApplicationListener application = BaseApplication.getApplication();
        if (application != null) {
            application.exitApp();
        }
    }

    protected QueryBuilderWrap(AbstractDao dao) {
        super(dao);
    }

    /**
     * Passes the table prefix straight to the parent constructor.
     */
    protected QueryBuilderWrap(AbstractDao dao, String tablePrefix) {
        super(dao, tablePrefix);
    }

    /**
     * Returns null both when the parent finds no row and after a failure, so a null result alone
     * does not tell the caller which of the two happened.
     */
    @Override
    public T unique() {
        try {
            return super.unique();
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        return null;
    }

    /**
     * On failure it returns null rather than an empty list, so callers that iterate the result
     * must check for null first.
     */
    @Override
    public List<T> list() {
        try {
            return super.list();
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        return null;
    }

    /**
     * A failure returns 0, which the caller cannot tell apart from a query that matched no rows.
     */
    @Override
    public long count() {
        try {
            return super.count();
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        return 0;
    }

    /**
     * Returns null on failure, so a caller that executes the built delete directly would
     * dereference null.
     */
    @Override
    public DeleteQuery<T> buildDelete() {
        try {
            return super.buildDelete();
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        return null;
    }

    @Override
    public Query<T> build() {
        try {
            return super.build();
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        return null;
    }

    /**
     * On success, chain methods like this one return the parent's builder for fluent use. After a
     * failure they return null, which ends the chain.
     */
    @Override
    public QueryBuilder<T> offset(int offset) {
        try {
            return super.offset(offset);
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        return null;
    }

    @Override
    public QueryBuilder<T> limit(int limit) {
        try {
            return super.limit(limit);
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        return null;
    }

    @Override
    public QueryBuilder<T> orderDesc(Property... properties) {
        try {
            return super.orderDesc(properties);
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        return null;
    }

    @Override
    public QueryBuilder<T> orderAsc(Property... properties) {
        try {
            return super.orderAsc(properties);
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        return null;
    }

    /**
     * Combines conditions into one without adding it to the builder. Null comes back only if the
     * parent throws.
     */
    @Override
    public WhereCondition and(WhereCondition cond1, WhereCondition cond2, WhereCondition... condMore) {
        try {
            return super.and(cond1, cond2, condMore);
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        return null;
    }

    @Override
    public WhereCondition or(WhereCondition cond1, WhereCondition cond2, WhereCondition... condMore) {
        try {
            return super.or(cond1, cond2, condMore);
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        return null;
    }

    @Override
    public QueryBuilder<T> whereOr(WhereCondition cond1, WhereCondition cond2, WhereCondition... condMore) {
        try {
            return super.whereOr(cond1, cond2, condMore);
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        return null;
    }

    @Override
    public QueryBuilder<T> where(WhereCondition cond1, WhereCondition... condMore) {
        try {
            return super.where(cond1, condMore);
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        return null;
    }
}

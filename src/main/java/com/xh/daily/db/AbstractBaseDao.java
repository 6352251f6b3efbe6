/*
 * Funnels greenDAO reads and writes for one entity type through a DAO obtained lazily from the
 * session a subclass supplies. Each public operation first checks hasDaoSession, then calls getDao
 * inside a try. Any exception is printed and passed to restart, which asks the application to
 * exit, and the method returns a fallback such as 0, null or false. getDao caches the DAO but
 * detaches all its entities on every call.
 */
package com.xh.daily.db;

import com.xh.component.base.BaseApplication;
import com.xh.component.base.OnApplicationListener;
import com.xh.daily.utils.ToastExtendKt;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 所有数据库操作都通过这个类中转，避免各种数据库错误，程序闪退，出错后停止服务并退出程序等
 */
public abstract class AbstractBaseDao<B, K, D extends AbstractDaoSession> {

    /**
     * Set on the first getDao call that yields a non-null DAO and kept afterwards. Only getDao
     * writes it, so a different session later returned by getDaoSession is not picked up.
     */
    private AbstractDao<B, K> dao;

    /**
     * Subclass hook mapping the session to this entity's DAO. Its result is cached in dao once it
     * is non-null.
     */
    protected abstract AbstractDao<B, K> getDao(D daoSession);

    protected abstract D getDaoSession();

    /**
     * Shows a toast and throws NullPointerException when either the session or the DAO is missing.
     * The public callers catch this and call restart.
     */
    private AbstractDao<B, K> getDao() {
        if (dao == null) {
            D daoSession = getDaoSession();
            if (daoSession == null) {
                ToastExtendKt.showToastLong("程序出错了，请重新打开应用(-1)");
                throw new NullPointerException("DaoSession == null 请先连接数据库");
            }
            dao = getDao(daoSession);
        }

        if (dao == null) {
            ToastExtendKt.showToastLong("程序出错了，请重新打开应用(-1)");
            throw new NullPointerException("dao == null");
        } else {
            // Clears the DAO's identity scope on every access, so loads return fresh instances
            // rather than ones cached by an earlier call.
            dao.detachAll();
            return dao;
        }
    }

    /**
     * DaoSession已经初始化
     */
    protected boolean hasDaoSession() {
        // getDaoSession is asked again on every public operation, so a session that is null at any
        // moment turns that operation into a no-op returning its fallback.
        D daoSession = getDaoSession();
        if (daoSession == null) {
            return false;
        }
        return true;
    }

    /**
     * 添加(返回行号)(0表示出错)
     */
    public final long save(B entity) {
        if (!hasDaoSession()) {
            return 0;
        }

        // Stays 0 for a null entity, a missing session or a failed insert, so 0 means nothing was
        // written.
        long rowId = 0;
        if (entity != null) {
            try {
                rowId = getDao().insertOrReplace(entity);
            } catch (Exception e) {
                e.printStackTrace();
                restart();
            }
        }
        return rowId;
    }

    /**
     * 添加
     */
    public final void save(B[] b) {
        if (!hasDaoSession()) {
            return;
        }

        if (b != null && b.length > 0) {
            try {
                // The whole array is written in one transaction. Null or empty arrays are skipped
                // without touching the DAO.
                getDao().insertOrReplaceInTx(b);
            } catch (Exception e) {
                e.printStackTrace();
                restart();
            }
        }
    }

    /**
     * 添加
     */
    public final void save(List<B> list) {
        if (!hasDaoSession()) {
            return;
        }

        if (list != null && list.size() > 0) {
            try {
                getDao().insertOrReplaceInTx(list);
            } catch (Exception e) {
                e.printStackTrace();
                restart();
            }
        }
    }

    /**
     * 根据code删除
     */
    public final void deleteByKey(K code) {
        if (!hasDaoSession()) {
            return;
        }

        if (code != null) {
            try {
                getDao().deleteByKey(code);
            } catch (Exception e) {
                e.printStackTrace();
                restart();
            }
        }
    }

    /**
     * 删除
     */
    public final void delete(B entity) {
        if (!hasDaoSession()) {
            return;
        }

        if (entity != null) {
            try {
                getDao().delete(entity);
            } catch (Exception e) {
                e.printStackTrace();
                restart();
            }
        }
    }

    /**
     * 删除
     */
    public final void delete(B[] b) {
        if (!hasDaoSession()) {
            return;
        }

        // Unlike save, only null is filtered here, so an empty array still reaches deleteInTx.
        if (b != null) {
            try {
                getDao().deleteInTx(b);
            } catch (Exception e) {
                e.printStackTrace();
                restart();
            }
        }
    }

    /**
     * 删除
     */
    public final void delete(List<B> list) {
        if (!hasDaoSession()) {
            return;
        }

        if (list != null) {
            try {
                getDao().deleteInTx(list);
            } catch (Exception e) {
                e.printStackTrace();
                restart();
            }
        }
    }

    /**
     * 删除全部
     */
    public final void deleteAll() {
        // There is no hasDaoSession check here. A missing session makes getDao throw, and the
        // catch turns that into restart.
        try {
            getDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
    }

    /**
     * 查询
     */
    public final B query(K code) {
        if (!hasDaoSession()) {
            return null;
        }

        // Remains null both when no row has this key and when the load fails, so callers cannot
        // tell the two apart.
        B b = null;
        if (code != null) {
            try {
                b = getDao().load(code);
            } catch (Exception e) {
                e.printStackTrace();
                restart();
            }
        }
        return b;
    }

    /**
     * 查询全部
     */
    public final List<B> queryAll() {
        if (!hasDaoSession()) {
            return null;
        }

        // Stays null, not an empty list, when the session is missing or loading fails.
        List<B> list = null;
        try {
            list = getDao().loadAll();
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }

        return list;
    }

    /**
     * 获得列表
     */
    public final QueryBuilder<B> builder() {
        // Unlike the other operations, this throws instead of returning a fallback. It does so
        // when the session is missing, and also after restart when creating the builder fails.
        if (!hasDaoSession()) {
            throw new RuntimeException("builder DaoSession == null 请先连接数据库");
        }

        try {
            AbstractDao<B, K> dao = getDao();
            return QueryBuilderWrap.internalCreate(dao);
        } catch (Exception e) {
            e.printStackTrace();
            restart();
            throw new RuntimeException("builder DaoSession == null 请先连接数据库");
        }
    }

    /**
     * 获得列表个数
     */
    public final long count() {
        if (!hasDaoSession()) {
            return 0;
        }

        try {
            return getDao().count();
        } catch (Exception e) {
            e.printStackTrace();
            restart();
        }
        // Reached only after a failure, so 0 is returned both for an empty table and for an error.
        return 0;
    }

    /**
     * 从DB重新load
     */
    public final void refresh(B b) {
        if (!hasDaoSession()) {
            return;
        }

        if (b != null) {
            try {
                getDao().refresh(b);
            } catch (Exception e) {
                e.printStackTrace();
                restart();
            }
        }
    }

    /**
     * 从内存中删除
     */
    public final boolean detach(B b) {
        if (!hasDaoSession()) {
            return false;
        }

        boolean isDetach = false;
        if (b != null) {
            try {
                isDetach = getDao().detach(b);
            } catch (Exception e) {
                e.printStackTrace();
                restart();
            }
        }
        return isDetach;
    }

    /**
     * 重启
     */
    protected void restart() {
        // When no application instance is available nothing happens, and the caller simply returns
        // its fallback value.
        OnApplicationListener application = BaseApplication.getApplication();
        if (application != null) {
            application.exitApp();
        }
    }

}

package com.calsalia.app.maia.database.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.ReflectionUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * 数据库操作管理抽象
 *
 */
public class DaoHelper {
    private AbstractDaoSession session;

    /**
     * 简单单例实现
     */
    private DaoHelper() {

    }

    public static DaoHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 初始化
     *
     * @param openHelperClazz 数据库升级 openHelper
     * @param daoMasterClazz  GreenDao DaoMaster
     * @param context         应用上下文
     * @param dbName          数据库名
     */
    public void init(Class<?> openHelperClazz, Class<?> daoMasterClazz, Context context, String dbName) {
        // If the helper cannot be built, return before touching session, so any session from an
        // earlier init stays in place.
        SQLiteOpenHelper daoOpenHelper = this.getDaoOpenHelper(openHelperClazz, daoMasterClazz, context, dbName);
        if (daoOpenHelper == null) return;

        // Opening the writable database runs the helper's create or upgrade step. An exception
        // thrown here is not caught and reaches the caller.
        SQLiteDatabase sqLiteDatabase = daoOpenHelper.getWritableDatabase();
        AbstractDaoMaster daoMaster = this.getDaoMaster(daoMasterClazz, sqLiteDatabase);
        // Unlike the early return above, a failed master or session lookup stores null here and
        // replaces any earlier session.
        this.session = this.getDaoSession(daoMasterClazz, daoMaster);
    }

    /**
     * dao会话
     *
     * @param <T> 子类型
     * @return dao会话
     */
    public <T extends AbstractDaoSession> T getDaoSession() {
        // Null until init has succeeded. The cast is unchecked, so a T that does not match the
        // real session type fails with ClassCastException at the caller.
        if (this.session != null) {
            return (T) this.session;
        }
        return null;
    }

    /**
     * 基于反射获取 DaoOpenHelper 对象
     *
     * @param openHelperClazz oepnHelper 类类型
     * @param context         Context
     * @param dbName          数据库命名
     * @return DaoOpenHelper
     */
    private SQLiteOpenHelper getDaoOpenHelper(Class<?> openHelperClazz, Class<?> daoMasterClazz, Context context, String dbName) {
        // Every step in this reflection chain returns null on a null input or on a logged
        // reflection failure instead of throwing, so init only sees nulls.
        if (openHelperClazz == null) return null;
        if (context == null) return null;
        if (dbName == null) return null;
        // greenDAO generates DaoMaster.OpenHelper (the release helper) abstract, so it has no
        // instance of its own: the same helper is built here instead.
        if (Modifier.isAbstract(openHelperClazz.getModifiers())) {
            return this.getReleaseOpenHelper(daoMasterClazz, context, dbName);
        }

        // The class must declare a constructor taking exactly (Context, String). Any other
        // signature is not matched and the result is null.
        Constructor<?> daoOpenHelperConstructor = this.getDaoOpenHelperConstructor(openHelperClazz, android.content.Context.class, String.class);
        Object newInstance = this.getDaoOpenHelperNewInstance(daoOpenHelperConstructor, context, dbName);
        if (newInstance instanceof SQLiteOpenHelper) {
            return (SQLiteOpenHelper) newInstance;
        }
        return null;
    }

    /**
     * DaoMaster.OpenHelper made concrete: the schema version of the DaoMaster, its tables created
     * once, and upgrades that drop nothing.
     */
    private SQLiteOpenHelper getReleaseOpenHelper(Class<?> daoMasterClazz, Context context, String dbName) {
        if (daoMasterClazz == null) return null;

        try {
            int schemaVersion = daoMasterClazz.getField("SCHEMA_VERSION").getInt(null);
            final Method createAllTables = ReflectionUtils.getMethod(daoMasterClazz, "createAllTables", Database.class, boolean.class);
            return new DatabaseOpenHelper(context, dbName, schemaVersion) {
                @Override
                public void onCreate(Database db) {
                    try {
                        createAllTables.invoke(null, db, false);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            };
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return null;
    }

    /**
     * 基于反射获取 DaoMaster
     *
     * @param daoMasterClazz   DaoMaster 类类型
     * @param sqLiteDatabase sqLiteDatabase
     * @return DaoMaster
     */
    private AbstractDaoMaster getDaoMaster(Class<?> daoMasterClazz, SQLiteDatabase sqLiteDatabase) {
        if (daoMasterClazz == null) return null;
        if (sqLiteDatabase == null) return null;

        // Only a constructor taking a single SQLiteDatabase is looked up here.
        Constructor<?> daoMasterConstructor = this.getDaoMasterConstructor(daoMasterClazz, android.database.sqlite.SQLiteDatabase.class);
        Object newInstance = this.getDaoMasterNewInstance(daoMasterConstructor, sqLiteDatabase);
        if (newInstance instanceof AbstractDaoMaster) {
            return (AbstractDaoMaster) newInstance;
        }
        return null;
    }

    /**
     * 基于反射获取 DaoSession
     *
     * @param daoMasterClazz DaoMaster 类类型
     * @param daoMaster      DaoMaster
     * @return DaoSession
     */
    public AbstractDaoSession getDaoSession(Class<?> daoMasterClazz, AbstractDaoMaster daoMaster) {
        if (daoMasterClazz == null) return null;
        if (daoMaster == null) return null;

        Method daoSessionMethod = this.getDaoMasterMethod(daoMasterClazz);
        Object daoSession = this.invokeDaoMasterMethod(daoSessionMethod, daoMaster);
        if (daoSession instanceof AbstractDaoSession) {
            return (AbstractDaoSession) daoSession;
        }
        return null;
    }

    /**
     * 根据 GreenDao daoMaster 获取 DaoSession 方法
     *
     * @param daoMasterClazz DaoMaster 类类型
     * @return DaoSession 方法
     */
    private Method getDaoMasterMethod(Class<?> daoMasterClazz) {
        if (daoMasterClazz == null) return null;

        try {
            // Only the parameterless newSession is matched. Overloads that take arguments are not
            // considered.
            return ReflectionUtils.getMethod(daoMasterClazz, "newSession");
        } catch (final NoSuchMethodException nsme) {
            LogUtils.e(nsme);
        }
        return null;
    }

    /**
     * 根据 GreenDao daoMaster 反射获取 DaoSession
     *
     * @param daoSessionMethod daoMaster newSession 方法
     * @param daoMaster        DaoMaster
     * @return DaoSession
     */
    private Object invokeDaoMasterMethod(Method daoSessionMethod, Object daoMaster) {
        if (daoSessionMethod == null) return null;

        try {
            return ReflectionUtils.invokeMethod(daoSessionMethod, daoMaster);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return null;
    }

    /**
     * 根据 DaoMaster 类与数据库 获取 DaoMaster 构造方法
     *
     * @param daoMasterClazz DaoMaster类类型
     * @return DaoMaster 构造方法
     */
    private Constructor<?> getDaoMasterConstructor(Class<?> daoMasterClazz, Class<android.database.sqlite.SQLiteDatabase> db) {
        if (daoMasterClazz == null) return null;

        try {
            return ReflectionUtils.getConstructor(daoMasterClazz, db);
        } catch (final NoSuchMethodException nsme) {
            LogUtils.e(nsme);
        }
        return null;
    }

    /**
     * 获取 DaoMaster 对象
     *
     * @param daoMasterConstructor DaoMaster 构造方法
     * @param sqLiteDatabase       sqLiteDatabase
     * @return DaoMaster
     */
    private Object getDaoMasterNewInstance(Constructor<?> daoMasterConstructor, SQLiteDatabase sqLiteDatabase) {
        if (daoMasterConstructor == null) return null;

        try {
            return ReflectionUtils.getNewInstance(daoMasterConstructor, sqLiteDatabase);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return null;
    }

    /**
     * 根据 openHelper类 获取 openHelper 构造方法
     *
     * @param openHelperClazz openHelper类类型
     * @return openHelper 构造方法
     */
    private Constructor<?> getDaoOpenHelperConstructor(Class<?> openHelperClazz, Class<android.content.Context> context, Class<String> dbName) {
        if (openHelperClazz == null) return null;

        try {
            return ReflectionUtils.getConstructor(openHelperClazz, context, dbName);
        } catch (final NoSuchMethodException nsme) {
            LogUtils.e(nsme);
        }
        return null;
    }

    /**
     * 获取 openHelper 对象
     *
     * @param daoOpenHelperConstructor openHelper 构造方法
     * @param context                  设置上下文
     * @param dbName                   数据库命名
     * @return openHelper（针对 greenDao 基础为 DaoOpenHelper）
     */
    private Object getDaoOpenHelperNewInstance(Constructor<?> daoOpenHelperConstructor, Context context, String dbName) {
        if (daoOpenHelperConstructor == null) return null;

        try {
            return ReflectionUtils.getNewInstance(daoOpenHelperConstructor, context, dbName);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return null;
    }


    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * guarantees that happens once even across threads.
     */
    private static final class InstanceHolder {
        private static final DaoHelper INSTANCE = new DaoHelper();
    }
}

package com.xh.daily.db;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 数据库更新辅助类
 */
public class DbVersionHelper {

    private static final String TAG = DbVersionHelper.class.getSimpleName();

    private static final String SQLITE_MASTER = "sqlite_master";
    private static final String TEXT = "TEXT";
    private static final String INTEGER = "INTEGER";
    private static final String REAL = "REAL";
    private static final String BOOLEAN = "BOOLEAN";
    private static final String BLOB = "BLOB";
    private static final String NULL = "NULL";

    /**
     * Never changed in the shown code, so every log call returns at once. Its string arguments are
     * still built before each call.
     */
    private static boolean DEBUG = false;

    /**
     * A null database or list makes the whole update a no-op. DAOs are processed in list order,
     * each one independently of the others.
     */
    public static void update(Database database, List<Class<? extends AbstractDao<?, ?>>> daos) {
        if (database == null || daos == null) {
            return;
        }
        log("", "********************** 开始数据迁移 **********************");
        for (Class<? extends AbstractDao<?, ?>> dao : daos) {
            // DaoConfig reads the table name and Property array from the DAO class; no rows are
            // read at this point.
            DaoConfig daoConfig = new DaoConfig(database, dao);
            String tableName = daoConfig.tablename;
            // A failed lookup is reported as a missing table, which leads to createTable. That
            // call passes the if-not-exists flag, so an existing table is left as it is.
            if (!isTableExists(database, tableName)) {
                //表不存在
                createTable(database, dao);//创建表
                log(tableName, "新增表");
                continue;
            }

            // 获取此Entity在数据库中对应的表的字段 Map<字段名字, 字段类型>
            Map<String, String> DBColumns = getColumns(database, tableName);
            // 获取此Entity的所有字段 Map<字段名字, 字段类型>
            Map<String, String> EntityColumns = convertMap(daoConfig.properties);

            // The comparison ignores order. For example {_id:INTEGER, NAME:TEXT} matches itself in
            // any order, but NAME:TEXT against NAME:INTEGER does not match.
            boolean isEquals = isEquals(DBColumns, EntityColumns);
            if (isEquals) {
                //字段完全未改变，无需操作
                continue;
            }
            //字段有改变

            //发生改变的字段(数据库中存在，Entity中没有的)
            Map<String, String> resultDel = getDiff(DBColumns, EntityColumns);
            // resultDel holds DB columns that are missing from the entity or have a different
            // type. Example: DB {_id:INTEGER, NAME:TEXT, AGE:TEXT} against entity {_id:INTEGER,
            // NAME:TEXT, AGE:INTEGER, CITY:TEXT} gives {AGE:TEXT}. This table is therefore rebuilt
            // rather than altered, and CITY is created during the rebuild.
            if (resultDel != null && resultDel.size() > 0) {
                //修改了表中的字段，或者删除了表中的字段

                log("", "      ");
                log(tableName, "表中修改了字段或者删除了字段:" + getStringByMap(resultDel));

                //--------------------------数据迁移开始-------------------------
                log("", "《《《《《数据迁移开始》》》》》");

                String tempTableName = tableName.concat("_TEMP");
                // Removes a temporary table left from an earlier run on this connection, so the
                // CREATE below does not clash with an existing name.
                database.execSQL("DROP TABLE IF EXISTS " + tempTableName + ";");
                log("", "删除临时表 --->>> " + tempTableName);
                String createTempTableSql = "CREATE TEMPORARY TABLE " + tempTableName + " AS SELECT * FROM " + tableName + ";";
                database.execSQL(createTempTableSql);
                log("", "创建临时表：" + tempTableName + " --->>> 并将原有表的值复制过来：" + tableName);
                // The order matters here: the rows are already in the temp copy when the real
                // table is dropped and recreated from the current entity definition.
                deleteTable(database, dao);
                log("", "删除表 --->>> " + tableName);
                createTable(database, dao);
                log("", "创建表 --->>> " + tableName);
                // When the entity has no properties, EntityColumns is null and the recreated table
                // is left without the old rows.
                if (EntityColumns != null) {
                    List<String> newKeys = new ArrayList<>();
                    List<String> oldKeys = new ArrayList<>();
                    // newKeys and oldKeys are filled in the same pass, so their positions line up
                    // in the INSERT ... SELECT. A column kept by name is copied as is. DB columns
                    // absent from the entity are not listed, so their values are not carried over.
                    for (Map.Entry<String, String> entry : EntityColumns.entrySet()) {
                        String key = entry.getKey();
                        if (DBColumns.containsKey(key)) {
                            newKeys.add("[" + key + "]");
                            oldKeys.add("[" + key + "]");
                            continue;
                        }//End if  : key

                        String value = entry.getValue();
                        // A column new to the table gets the literal 0 for numeric types. For
                        // TEXT, BLOB or NULL a null element is added, which the join writes out as
                        // the SQL word null.
                        switch (value) {
                            case INTEGER:
                            case BOOLEAN:
                            case REAL:
                                newKeys.add("[" + key + "]");
                                oldKeys.add("0");
                                break;
                            default:
                                newKeys.add("[" + key + "]");
                                oldKeys.add(null);
                                break;
                        }//End switch : value

                    }//End for : Entity中的所有字段
                    //迁移原始数据
                    if (newKeys.size() > 0) {
                        // For the example above this builds INSERT INTO T
                        // ([_id],[NAME],[AGE],[CITY]) SELECT [_id],[NAME],[AGE],null FROM T_TEMP,
                        // with the columns in whatever order the HashMap yields.
                        String insertTempTableDataToTableSql = "INSERT INTO " + tableName
                                + " (" + TextUtils.join(",", newKeys)
                                + ") SELECT " + TextUtils.join(",", oldKeys)
                                + " FROM " + tempTableName + ";";
                        database.execSQL(insertTempTableDataToTableSql);
                        log("", "导入数据 " + tempTableName + " --->>> " + tableName);
                    }
                    //End if

                }//End if : EntityColumns != null

                // Without this drop, the temporary copy would remain for the rest of the
                // connection.
                String deleteTempTableSql = "DROP TABLE " + tempTableName;
                database.execSQL(deleteTempTableSql);
                log("", "删除临时表 --->>> " + tempTableName);

                log(tableName, "《《《《《数据迁移结束》》》》》\r\n");
                //--------------------------数据迁移结束-------------------------

                log("", "      ");

                // The rebuild has already created any added columns, so addColumn is skipped for
                // this table.
                continue;
            }//End if : resultDel != null

            //发生改变的字段(Entity中存在，数据库中没有的)
            Map<String, String> resultAdd = getDiff(EntityColumns, DBColumns);
            // resultAdd holds entity columns the table lacks. This point is reached only when
            // nothing was removed or retyped, so each column is added with ALTER TABLE.
            if (resultAdd != null && resultAdd.size() > 0) {//新增了字段
                addColumn(database, tableName, resultAdd);
                log(tableName, "新增字段:" + getStringByMap(resultAdd));
            }

        }//End for

        log("", "********************** 数据迁移结束 **********************");
    }

    /**
     * 将 Property[] 转成 Map<字段名字, 数据库类型>
     */
    private static Map<String, String> convertMap(Property[] properties) {
        // Returns null for a DAO without properties. isEquals and getDiff then treat the entity
        // side as empty.
        if (properties == null || properties.length <= 0) {
            return null;
        }

        Map<String, String> result = new HashMap<>();
        for (Property property : properties) {
            result.put(property.columnName, getTypeByClass(property.type));
        }
        return result;
    }

    /**
     * 是否相等
     */
    private static boolean isEquals(Map<String, String> map1, Map<String, String> map2) {
        // The same reference, including both being null, counts as equal.
        if (map1 == map2) {
            return true;
        }

        if (map1 == null || map2 == null) {
            return false;
        }

        if (map1.size() != map2.size()) {
            return false;
        }

        //对两组数据的字段种类进行检查
        for (Map.Entry<String, String> entry : map1.entrySet()) {
            String key = entry.getKey();

            if (!map2.containsKey(key)) {
                return false;
            }

            String value = map2.get(key);
            if (!TextUtils.equals(value, entry.getValue())) {
                return false;
            }
        }

        return true;
    }

    /**
     * 差集 (以map2为基准 与 map1 的差量)
     */
    private static Map<String, String> getDiff(Map<String, String> map1, Map<String, String> map2) {
        // An empty map1 gives null rather than an empty map, and callers check for both.
        if (map1 == null || map1.size() <= 0) {
            return null;
        }

        if (map2 == null || map2.size() <= 0) {
            // Returns map1 itself, not a copy, when map2 has nothing to subtract. For example, a
            // null DBColumns makes every entity column count as added.
            return map1;
        }

        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> entry : map1.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            //存在key且type也相等
            if (map2.containsKey(key) && TextUtils.equals(map2.get(key), value)) {
                continue;
            }
            result.put(key, value);
        }

        return result;
    }


    /**
     * 表是否存在
     */
    private static boolean isTableExists(Database database, String tableName) {
        if (database == null || TextUtils.isEmpty(tableName)) return false;

        int count = 0;
        // The table name is passed as a bound parameter, and only rows of type table are counted,
        // not views or indexes.
        try (Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                new String[]{"table", tableName});) {
            if (cursor == null) {
                return false;
            } else if (!cursor.moveToFirst()) {
                return false;
            }
            count = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception leaves count at 0, so an error reads as a missing table.
        return count > 0;
    }

    /**
     * 创建表
     */
    private static void createTable(Database database, Class<? extends AbstractDao<?, ?>> daoClass) {
        reflectMethod(database, "createTable", daoClass);

    }

    /**
     * 删除表
     */
    private static void deleteTable(Database database, Class<? extends AbstractDao<?, ?>> daoClass) {
        reflectMethod(database, "dropTable", daoClass);
    }

    /**
     * 反射执行dao中的createTable或dropTable
     */
    private static void reflectMethod(Database database, String methodName, Class<? extends AbstractDao<?, ?>> daoClass) {
        if (database == null) {
            return;
        }

        try {
            // The target is a static method taking (Database, boolean), hence the null receiver in
            // invoke. true is passed as greenDAO's ifNotExists / ifExists flag.
            Method method = daoClass.getDeclaredMethod(methodName, Database.class, boolean.class);
            method.invoke(null, database, true);
        } catch (NoSuchMethodException e) {
            // Reflection failures are only printed. A DAO lacking these methods leaves the table
            // unchanged and the migration loop carries on.
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 为当前tableName新增字段
     */
    private static void addColumn(Database database, String tableName, Map<String, String> columnTypeMap) {
        if (database == null || TextUtils.isEmpty(tableName)) {
            return;
        }

        if (columnTypeMap == null || columnTypeMap.size() <= 0) {
            return;
        }

        for (Map.Entry<String, String> entry : columnTypeMap.entrySet()) {
            String value = entry.getValue();

            String defaultV = null;

            //为新增字段设置默认值，BLOB 与未知类型（如日期、转换器字段）默认 NULL
            switch (value) {
                case NULL:
                case BLOB:
                    defaultV = NULL;
                    break;
                case TEXT:
                    defaultV = "\"\"";
                    break;
                case INTEGER:
                case REAL:
                case BOOLEAN:
                    defaultV = "0";
                    break;
            }

            // Type names outside the switch leave defaultV null, and that column is skipped rather
            // than added.
            if (defaultV == null) {
                continue;
            }

            // Example: ("USER", {AGE:INTEGER}) runs ALTER TABLE USER ADD [AGE] INTEGER DEFAULT 0,
            // and the default fills the existing rows.
            database.execSQL(String.format("ALTER TABLE %s ADD [%s] %s DEFAULT %s",
                    tableName, entry.getKey(), entry.getValue(), defaultV));
        }

    }

    /**
     * 根据java类型转换成数据库数据类型
     */
    private static String getTypeByClass(Class<?> type) {
        // Boolean and byte map to INTEGER. byte[] is recognised by its class name "[B". Any other
        // class gives NULL, which addColumn adds as a column with no type and default NULL.
        if (type.equals(String.class)) {
            return TEXT;
        }

        if (type.equals(Long.class)
                || type.equals(Integer.class)
                || type.equals(Short.class)
                || type.equals(long.class)
                || type.equals(int.class)
                || type.equals(short.class)
                || type.equals(Boolean.class)
                || type.equals(boolean.class)) {
            return INTEGER;
        }

        if (type.equals(Float.class)
                || type.equals(Double.class)
                || type.equals(float.class)
                || type.equals(double.class)) {
            return REAL;
        }

        if (type.equals(Byte.class) || type.equals(byte.class)) {
            return INTEGER;
        }

        if ("[B".equals(type.getName())) {
            return BLOB;//byte[]
        }

        log("", "未知类型 --> " + type.toString());

        return NULL;
    }

    /**
     * 读取指定表中所有字段
     */
    private static Map<String, String> getColumns(Database database, String tableName) {
        Map<String, String> map = null;

        // Each result row describes one column. A null cursor returns null, and an exception part
        // way through returns whatever was read so far.
        try (Cursor cursor = database.rawQuery("PRAGMA table_info(" + tableName + ")", null);) {
            if (cursor == null) {
                return null;
            }
            map = new HashMap<>();

            // PRAGMA table_info 的第1列为字段名，第2列为字段类型
            while (cursor.moveToNext()) {
                String name = cursor.getString(1);
                String type = cursor.getString(2);
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                map.put(name, type);
            }//End while
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }


    /**
     * 日志
     */
    private static void log(String tableName, String content) {
        if (DEBUG == false) {
            return;
        }
        // Example: ("USER", "x") is logged as "USER ———>>> x", while an empty table name logs the
        // content alone.
        tableName = TextUtils.isEmpty(tableName) ? "" : (tableName + " ———>>> ");
        content = content == null ? "" : content;
        Log.d(TAG, tableName + content);
    }

    /**
     * Map转换String
     */
    private static <K, V> String getStringByMap(Map<K, V> map) {
        if (map == null || map.size() <= 0) {
            return "空";
        }

        // Example: {A:TEXT} becomes 【A,TEXT; 】, keeping the trailing separator.
        StringBuilder stringBuilder = new StringBuilder("");
        for (Map.Entry<K, V> entry : map.entrySet()) {
            stringBuilder.append(entry.getKey().toString());
            stringBuilder.append(",");
            stringBuilder.append(entry.getValue().toString());
            stringBuilder.append("; ");
        }
        return "【" + stringBuilder.toString() + "】";
    }

}

package com.ralladex.jixiaomi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作类
 */
public class DBManager {

    /**
     * 数据库中进程表名称
     */
    public static final String TABLE_CLEAN_PROGRESS = "clean_progress";

    /**
     * 数据库中历史记录表名称
     */
    public static final String TABLE_CLEAN_ANNAL = "clean_annal";

    /**
     * 数据库的版本
     */
    private static final int VERSION = 1;

    /**
     * 数据库的名称
     */
    private static final String DBNAME = "jixiaomi.db";

    /**
     * 数据库使用类
     */
    private DatabaseHelper databaseHelper = null;

    /**
     * 数据库访问管理类
     */
    private static DBManager dbManager;

    /**
     * 构造方法
     *
     * @param context
     */
    private DBManager(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * 单例模式 维持数据库唯一实例
     *
     * @param context
     * @return
     */
    public synchronized static DBManager getInstance(Context context) {
        // Only the first context passed is used. Later calls get the same instance whatever
        // context they pass.
        if (dbManager == null) {
            dbManager = new DBManager(context);
        }
        return dbManager;
    }

    /**
     * 获取可读的数据库
     *
     * @return
     */
    public SQLiteDatabase getRead() {
        // The helper opens the database on first use and returns the same open instance
        // afterwards, so calling these for each operation does not reopen the file.
        return databaseHelper.getReadableDatabase();
    }

    /**
     * 获取可写的数据库
     *
     * @return
     */
    public SQLiteDatabase getWritable() {
        return databaseHelper.getWritableDatabase();
    }

    /**
     * insert 操作
     *
     * @param table
     * @param nullColumnHack
     * @param values
     * @return
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        // Returns the new row id, or -1 when a constraint rejects the row, rather than throwing.
        return getWritable().insert(table, nullColumnHack, values);
    }

    /**
     * delete 操作
     *
     * @param table
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public int del(String table, String whereClause, String[] whereArgs) {
        return getWritable().delete(table, whereClause, whereArgs);
    }

    /**
     * update 操作
     *
     * @param table
     * @param values
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritable().update(table, values, whereClause, whereArgs);
    }

    /**
     * select 操作
     *
     * @param table
     * @param columns
     * @param selection
     * @param selectionArgs
     * @param groupBy
     * @param having
     * @param orderBy
     * @return
     */
    public Cursor find(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy) {
        // There is no limit parameter. Callers append LIMIT and OFFSET to orderBy, which query
        // places at the end of the SQL.
        return getRead().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * SQLiteOpenHelper 类
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * 构造方法
         *
         * @param context
         */
        public DatabaseHelper(Context context) {
            // Raising VERSION makes SQLiteOpenHelper call onUpgrade on existing installs.
            super(context, DBNAME, null, VERSION);
        }

        /**
         * SQLiteOpenHelper 重写方法
         * 初始化表
         *
         * @param db
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            // 第一次使用建立记录表
            db.execSQL("CREATE TABLE IF NOT EXISTS clean_annal (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "clean_size INTEGER, " +
                    "clean_date TEXT DEFAULT(DATE('NOW', 'LOCALTIME'))" +
                    ");");

            // 建立保存程序表
            // sqlite 没有单独的布尔类型，p_switch 以 1 和 0 保存开关状态
            db.execSQL("CREATE TABLE IF NOT EXISTS clean_progress (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "p_name TEXT," +
                    "p_package TEXT NOT NULL UNIQUE," +
                    "p_switch INTEGER DEFAULT(1)" +
                    ");");
        }

        /**
         * 版本升级操作
         * SQLiteOpenHelper 重写方法
         *
         * @param db
         * @param oldVersion
         * @param newVersion
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Both statements use IF NOT EXISTS, so this adds only missing tables. Existing tables
            // keep their data and their old columns.
            onCreate(db);
        }
    }
}

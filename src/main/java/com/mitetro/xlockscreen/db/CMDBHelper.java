/*
 * Provides one shared read-only SQLite handle to a database shipped in the app's assets: the first
 * getInstance call copies the asset into the app's files directory if no copy exists there yet,
 * then opens it, and later calls reuse that handle.
 */
package com.mitetro.xlockscreen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mitetro.xlockscreen.utils.FileIoUtils;

import java.io.File;

public class CMDBHelper {
	private static final int VERSION = 1;
	/**
	 * With VERSION 1 this is cm_databases_1.db, used both as the asset name and as the file name
	 * on disk.
	 */
	public static String DB_NAME = "cm_databases_" + VERSION + ".db";
	public static String TABLE_SD_ADV = "sd_adv_list";
	public static String TABLE_PKG_QUERY_PATH = "pkg_query_path";
	public static String TABLE_PATH_QUERY = "path_query";
	public static String TABLE_PATH_QUERY_DIR_MD5 = "path_query_dir_md5";
	public static String TABLE_PROCESS_NAME_MD5 = "process_name_md5";
	
    private Context mContext;
    private String DB_PATH="";

    private SQLiteDatabase mDatabase;
    
    private static CMDBHelper instance = null;
    
    private CMDBHelper(Context context) {

        this.mContext = context;
        
        File path = mContext.getFilesDir();
        path.mkdirs();
        this.DB_PATH = path.getAbsolutePath();
    }
    
    /**
     * Synchronized so concurrent first calls copy and open only once; only the first caller's
     * context is kept.
     */
    public static synchronized CMDBHelper getInstance(Context context) {
    	if (instance == null) {
    		instance = new CMDBHelper(context);
        	instance.createDataBase();
            instance.openDataBase();
    	}
    	return instance;
    }

    private void createDataBase() {
        File dbFile = new File(DB_PATH,DB_NAME);
        if (!dbFile.exists()) {
        	FileIoUtils.copyAssetsToDisk(mContext, DB_NAME, dbFile.getAbsolutePath());
        }
    }

    /**
     * 打开数据库
     */
    public void openDataBase() {
    	File dbFile = new File(DB_PATH,DB_NAME);
        mDatabase = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    public SQLiteDatabase getDatabase() {
    	return mDatabase;
    }

    /**
     * 关闭数据库
     */
    public synchronized void close() {
        if (mDatabase != null) {
            mDatabase.close();
        }
    }
}

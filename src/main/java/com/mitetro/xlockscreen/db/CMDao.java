package com.mitetro.xlockscreen.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.mitetro.xlockscreen.bean.PathQueryBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the rubbish database that CMDBHelper copies from the assets. Every query reads a whole
 * table; a failed query gives what was read so far.
 */
public class CMDao {

	private SQLiteDatabase db;

	public CMDao(Context context) {
		db = CMDBHelper.getInstance(context).getDatabase();
	}

	/**
	 * Folder key (md5 of each lower-cased segment plus "ijinshan", joined by "+") to the name shown
	 * to the user.
	 */
	public HashMap<String, String> findAllSDAdv() {
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			cursor = db.query(CMDBHelper.TABLE_SD_ADV, new String[] { "dir", "name" }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				map.put(cursor.getString(0), cursor.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
		}
		return map;
	}

	/**
	 * PkgCrypt.makePkgid of a package name to its comma-separated path ids.
	 */
	public HashMap<Long, String> findNeedPkg() {
		HashMap<Long, String> map = new HashMap<Long, String>();
		Cursor cursor = null;
		try {
			cursor = db.query(CMDBHelper.TABLE_PKG_QUERY_PATH, new String[] { "pkgid", "pathids" }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				map.put(cursor.getLong(0), cursor.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
		}
		return map;
	}

	/**
	 * Path segment id to the md5 of that folder name.
	 */
	public SparseArray<String> findAllPathMD5() {
		SparseArray<String> array = new SparseArray<String>();
		Cursor cursor = null;
		try {
			cursor = db.query(CMDBHelper.TABLE_PATH_QUERY_DIR_MD5, new String[] { "id", "md5" }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				array.put(cursor.getInt(0), cursor.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
		}
		return array;
	}

	/**
	 * Path is "id+id+rest", as CMDBCache rewrites it.
	 */
	public List<PathQueryBean> findAllPath() {
		List<PathQueryBean> list = new ArrayList<PathQueryBean>();
		Cursor cursor = null;
		try {
			cursor = db.query(CMDBHelper.TABLE_PATH_QUERY, new String[] { "PathId", "Path", "CleanOp" }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				PathQueryBean bean = new PathQueryBean();
				bean.PathId = cursor.getInt(0);
				bean.Path = cursor.getString(1);
				bean.CleanOp = cursor.getInt(2);
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
		}
		return list;
	}

	/**
	 * md5 of each com.android package that counts as rubbish.
	 */
	public HashMap<String, Boolean> findAllProcessMD5() {
		HashMap<String, Boolean> map = new HashMap<String, Boolean>();
		Cursor cursor = null;
		try {
			cursor = db.query(CMDBHelper.TABLE_PROCESS_NAME_MD5, new String[] { "md5" }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				map.put(cursor.getString(0), true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
		}
		return map;
	}

	private static void close(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
}

/*
 * Keeps the clean_progress table, which holds one row per package name with a display name and an
 * on/off switch stored as 1 or 0, through the shared DBManager. addProgress writes a row and
 * update flips the switch for one package. findSwitch, find and findWithMap read rows back into
 * CleanProgressVO objects and treat any nonzero p_switch as on. Because p_package is UNIQUE, a
 * package has at most one row, which update relies on and which keeps findWithMap's keys
 * one-to-one with rows. Errors are caught and printed, leaving -1, an empty list or an empty map.
 */
package com.ralladex.jixiaomi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralladex.jixiaomi.vo.CleanProgressVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机进程类 操作数据库类
 */
public class CleanProgressDAO {

    /**
     * 数据库访问使用类
     */
    private DBManager dbManager;

    /**
     * 构造方法
     *
     * @param context
     */
    public CleanProgressDAO(Context context) {
        // This is the same singleton CleanAnnalDAO uses, so both DAOs work on one helper.
        dbManager = DBManager.getInstance(context);
    }

    /**
     * 根据行记录的包名修改行记录的开关状态
     *
     * @param packageName
     * @param isopen
     * @return
     */
    public int update(String packageName, boolean isopen) {
        // Stays -1 if the update throws. Otherwise it holds the number of rows changed: 0 when no
        // row has that package, and at most 1 given the UNIQUE package column.
        int result = -1;
        try {
            ContentValues pro = new ContentValues();
            pro.put("p_switch", isopen ? 1 : 0);
            result = dbManager.update(DBManager.TABLE_CLEAN_PROGRESS, pro, "p_package=?", new String[]{packageName});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据开关状态查询进程
     *
     * @param pSwitch
     * @return
     */
    public List<CleanProgressVO> findSwitch(boolean pSwitch) {
        List<CleanProgressVO> cleanProgressVOs = new ArrayList<CleanProgressVO>();
        try {
            // The switch is passed as the text "1" or "0", matching how p_switch stores the state.
            String swi = pSwitch ? "1" : "0";
            Cursor cursor = dbManager.find(DBManager.TABLE_CLEAN_PROGRESS, null, "p_switch=?", new String[]{swi}, null,
                    null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String progressName = cursor.getString(cursor.getColumnIndex("p_name"));
                        String packageName = cursor.getString(cursor.getColumnIndex("p_package"));
                        // Any nonzero value counts as on, not just 1.
                        boolean progressSwitch = cursor.getInt(cursor.getColumnIndex("p_switch")) != 0;

                        CleanProgressVO progressVO = new CleanProgressVO();
                        progressVO.progressName = progressName;
                        progressVO.packageName = packageName;
                        progressVO.pSwitch = progressSwitch;
                        cleanProgressVOs.add(progressVO);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cleanProgressVOs;
    }

    /**
     * 添加记录到数据库
     *
     * @param cleanProgressVO
     */
    public void addProgress(CleanProgressVO cleanProgressVO) {
        try {
            ContentValues pro = new ContentValues();
            pro.put("p_name", String.valueOf(cleanProgressVO.progressName));
            pro.put("p_package", String.valueOf(cleanProgressVO.packageName));
            // The switch goes in as the text "1" or "0". The column's INTEGER affinity stores it
            // as a number, which the getInt reads in this class depend on.
            pro.put("p_switch", String.valueOf(cleanProgressVO.pSwitch ? 1 : 0));
            // A second row for a package already stored breaks the UNIQUE rule on p_package. In
            // that case insert adds nothing and this method still returns normally.
            dbManager.insert(DBManager.TABLE_CLEAN_PROGRESS, null, pro);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取数据库所有内容
     *
     * @return 记录的进程信息
     */
    public Map<String, CleanProgressVO> findWithMap() {
        Map<String, CleanProgressVO> cleanProgressVOs = new HashMap<String, CleanProgressVO>();
        try {
            Cursor cursor = dbManager.find(DBManager.TABLE_CLEAN_PROGRESS, null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String progressName = cursor.getString(cursor.getColumnIndex("p_name"));
                        String packageName = cursor.getString(cursor.getColumnIndex("p_package"));
                        boolean pSwitch = cursor.getInt(cursor.getColumnIndex("p_switch")) != 0;

                        CleanProgressVO cleanProgressVO = new CleanProgressVO();
                        cleanProgressVO.progressName = progressName;
                        cleanProgressVO.packageName = packageName;
                        cleanProgressVO.pSwitch = pSwitch;
                        // Keyed by package name so callers can look up a package's saved switch
                        // directly; the UNIQUE column means no entry overwrites another.
                        cleanProgressVOs.put(packageName, cleanProgressVO);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cleanProgressVOs;
    }

    /**
     * 获取数据库所有内容
     *
     * @return 记录的进程信息
     */
    public List<CleanProgressVO> find() {
        List<CleanProgressVO> cleanProgressVOs = new ArrayList<CleanProgressVO>();
        try {
            // This is the same full-table query as findWithMap, but the rows are kept as a list in
            // SQLite's row order.
            Cursor cursor = dbManager.find(DBManager.TABLE_CLEAN_PROGRESS, null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String progressName = cursor.getString(cursor.getColumnIndex("p_name"));
                        String packageName = cursor.getString(cursor.getColumnIndex("p_package"));
                        boolean pSwitch = cursor.getInt(cursor.getColumnIndex("p_switch")) != 0;

                        CleanProgressVO cleanProgressVO = new CleanProgressVO();
                        cleanProgressVO.progressName = progressName;
                        cleanProgressVO.packageName = packageName;
                        cleanProgressVO.pSwitch = pSwitch;
                        cleanProgressVOs.add(cleanProgressVO);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cleanProgressVOs;
    }
}

/*
 * Reads and writes the clean_annal table through the shared DBManager instance. add inserts one
 * cleaned size, and the column's default fills in its clean_date. cleanCumulation, findGroupDay
 * and findAll read the stored sizes back, turning clean_date into Unix seconds with
 * strftime('%s'). They build the ORDER BY text themselves and append LIMIT and OFFSET only when
 * the offset is zero or more. Each method catches its own exceptions and returns 0 or an empty
 * list instead of throwing.
 */
package com.ralladex.jixiaomi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralladex.jixiaomi.vo.CleanAnnalVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 垃圾清理记录操作类
 */
public class CleanAnnalDAO {

    /**
     * 数据库操作
     */
    private DBManager dbManager;

    /**
     * 构造方法
     *
     * @param context
     */
    public CleanAnnalDAO(Context context) {
        // getInstance hands back the same DBManager for every DAO, so this class and
        // CleanProgressDAO share one database helper.
        dbManager = DBManager.getInstance(context);
    }

    /**
     * 获取垃圾文件累计
     *
     * @param isAsc
     * @param limitOffset
     * @param limitSize
     * @return
     */
    public long cleanCumulation(boolean isAsc, int limitOffset, int limitSize) {
        long cleanCum = 0;
        Cursor cursor = null;
        // SUM with no GROUP BY collapses all rows into one result row, so column 0 is the total of
        // every clean_size.
        String[] columns = {"SUM(clean_size)", "strftime('%s', clean_date, 'localtime') AS cleandate"};
        String orderBy = "cleandate ASC";

        if (!isAsc) {
            orderBy = "cleandate DESC";
        }

        if (limitOffset >= 0) {
            // LIMIT and OFFSET ride on the ORDER BY text because the query call has no separate
            // limit argument. They apply to the single summed row: offset 0 with size 1 keeps it,
            // and an offset of 1 or more leaves no row.
            orderBy += " LIMIT " + limitSize + " OFFSET " + limitOffset;
        }

        try {
            cursor = dbManager.find(DBManager.TABLE_CLEAN_ANNAL, columns, null, null, null, null, orderBy);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // cleanCum stays 0 when no row comes back or the query throws.
                    cleanCum = cursor.getLong(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cleanCum;
    }

    /**
     * 添加记录到数据库
     *
     * @param size
     * @return
     */
    public long add(long size) {
        long result = 0;

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("clean_size", size);
            // insert returns the new row id, or -1 if SQLite rejects the row; result stays 0 only
            // when an exception is thrown.
            result = dbManager.insert(DBManager.TABLE_CLEAN_ANNAL, null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 查询所有的历史记录 以天为单位
     *
     * @param limitOffset
     * @param limitSize
     * @param isAsc
     * @return
     */
    public List<CleanAnnalVO> findGroupDay(int limitOffset, int limitSize, boolean isAsc) {
        List<CleanAnnalVO> cleanAnnalVOList = new ArrayList<CleanAnnalVO>();
        Cursor cursor = null;

        try {
            String[] columns = {"SUM(clean_size) AS clean_size", "strftime('%s', clean_date, 'localtime') AS cleandate"};
            String orderBy = "cleandate ASC";

            if (!isAsc) {
                orderBy = "cleandate DESC";
            }

            if (limitOffset >= 0) {
                orderBy += " LIMIT " + limitSize + " OFFSET " + limitOffset;
            }

            // Grouping on cleandate works per day because clean_date holds only a date, so rows
            // from the same day give the same seconds value. For example, rows of 300 and 200 on
            // one day come back as one entry with cleanSize 500.
            cursor = dbManager.find(DBManager.TABLE_CLEAN_ANNAL, columns, null, null, "cleandate", null, orderBy);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        long cleanSize = cursor.getLong(cursor.getColumnIndex("clean_size"));
                        long cleanDate = cursor.getLong(cursor.getColumnIndex("cleandate"));
                        CleanAnnalVO cleanAnnalVO = new CleanAnnalVO();
                        cleanAnnalVO.cleanSize = cleanSize;
                        cleanAnnalVO.cleanDate = cleanDate;

                        cleanAnnalVOList.add(cleanAnnalVO);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cleanAnnalVOList;
    }

    /**
     * 查询所有的历史记录 以天为单位
     *
     * @param isAsc
     * @return
     */
    public List<CleanAnnalVO> findGroupDay(boolean isAsc) {
        // An offset of -1 skips the LIMIT clause, so every day is returned and the size of 0 has
        // no effect.
        return findGroupDay(-1, 0, isAsc);
    }

    /**
     * 查询所有的历史记录
     *
     * @return
     */
    public List<CleanAnnalVO> findAll() {
        List<CleanAnnalVO> cleanAnnalVOList = new ArrayList<CleanAnnalVO>();
        Cursor cursor = null;

        try {
            String[] columns = {"clean_size", "strftime('%s', clean_date, 'localtime') as cleandate"};
            // No ORDER BY is passed, so the rows, one entry per stored clean, come back in
            // whatever order SQLite yields.
            cursor = dbManager.find(DBManager.TABLE_CLEAN_ANNAL, columns, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        long cleanSize = cursor.getLong(cursor.getColumnIndex("clean_size"));
                        long cleanDate = cursor.getLong(cursor.getColumnIndex("cleandate"));
                        CleanAnnalVO cleanAnnalVO = new CleanAnnalVO();
                        cleanAnnalVO.cleanSize = cleanSize;
                        cleanAnnalVO.cleanDate = cleanDate;

                        cleanAnnalVOList.add(cleanAnnalVO);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cleanAnnalVOList;
    }
}

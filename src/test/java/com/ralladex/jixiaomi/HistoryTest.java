/*
 * Checks the clean history screen and the annal DAO over rows inserted straight into the annal
 * table. record bypasses the DAO so each test controls the stored dates and sizes exactly, and the
 * screen and the DAO then group those rows by day. One test pages through the history list and its
 * footer. The other checks day grouping, paging, the running total and the raw row count.
 */
package com.ralladex.jixiaomi;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralladex.jixiaomi.activity.CleanHistoryActivity;
import com.ralladex.jixiaomi.db.CleanAnnalDAO;
import com.ralladex.jixiaomi.db.DBManager;
import com.ralladex.jixiaomi.vo.CleanAnnalVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    /**
     * Dates go into clean_date as text. The grouping by day is checked against these stored
     * strings.
     */
    private void record(String date, long size) {
        ContentValues values = new ContentValues();
        values.put("clean_size", size);
        values.put("clean_date", date);
        DBManager.getInstance(app).insert(DBManager.TABLE_CLEAN_ANNAL, null, values);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyShowsOneRowPerDayNewestFirstAPageAtATime() throws Exception {
        // Records 25 days of 1024 bytes each, then a second record on the last day, so that day
        // sums to 3072.
        for (int day = 1; day <= 25; day++) {
            record(String.format("2026-11-%02d", day), 1024);
        }
        record("2026-11-25", 2048);
        CleanHistoryActivity activity = Robolectric.buildActivity(CleanHistoryActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_clean_history);
        ListAdapter adapter = list.getAdapter();
        // One page holds 20 days plus one footer row.
        assertEquals(20 + 1, adapter.getCount());
        View first = adapter.getView(0, null, list);
        assertEquals("2026.11.25", text(first, R.id.text_date));
        // 1024 + 2048 = 3072 bytes = 3.0KB, and the date is shown with dots instead of dashes.
        assertEquals("3.0KB", text(first, R.id.text_clean_size));
        View foot = adapter.getView(20, null, list);
        assertEquals("查看更多", text(foot, R.id.tv_state));

        // The footer loads the remaining 5 days and then reports that nothing more is left. Index
        // 24 is the oldest day.
        foot.performClick();
        assertEquals(25 + 1, list.getAdapter().getCount());
        assertEquals("2026.11.01", text(list.getAdapter().getView(24, null, list), R.id.text_date));
        assertEquals("～没有咯～", text(foot, R.id.tv_state));
    }

    @Test
    public void annalGroupsByDayPagesAndSumsTheRunningTotal() {
        CleanAnnalDAO dao = new CleanAnnalDAO(app);
        record("2026-11-01", 100);
        record("2026-11-02", 200);
        record("2026-11-02", 300);
        dao.add(400);
        // 100 + 200 + 300 + 400 = 1000.
        assertEquals(1000, dao.cleanCumulation(true, -1, 0));
        List<CleanAnnalVO> ascending = dao.findGroupDay(true);
        assertEquals(3, ascending.size());
        assertEquals(100, ascending.get(0).cleanSize);
        // The second day's two records merge into 200 + 300 = 500. Consecutive days sit 24 * 3600
        // = 86400 apart, so cleanDate counts seconds.
        assertEquals(500, ascending.get(1).cleanSize);
        assertEquals(ascending.get(0).cleanDate + 24 * 3600, ascending.get(1).cleanDate);
        // In descending order the groups read 400, 500, 100. Arguments 1, 1 yield the single group
        // 500.
        List<CleanAnnalVO> page = dao.findGroupDay(1, 1, false);
        assertEquals(1, page.size());
        assertEquals(500, page.get(0).cleanSize);
        // findAll returns raw rows, not days: four inserts give four rows.
        assertEquals(4, dao.findAll().size());
    }
}

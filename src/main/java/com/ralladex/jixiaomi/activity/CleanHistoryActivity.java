/*
 * Lists clean records one page at a time from CleanAnnalDAO.findGroupDay, with a footer view that
 * loads the next page when tapped. The list field is shared with the adapter, so each page is
 * appended to it and the adapter is then notified. hasMore decides whether a footer tap does
 * anything.
 */
package com.ralladex.jixiaomi.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.ralladex.jixiaomi.R;
import com.ralladex.jixiaomi.adapter.CleanHistoryAdapter;
import com.ralladex.jixiaomi.db.CleanAnnalDAO;
import com.ralladex.jixiaomi.view.ListViewFoot;
import com.ralladex.jixiaomi.vo.CleanAnnalVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 清理历史，按天分页显示
 */
public class CleanHistoryActivity extends FragmentActivity {

    /**
     * Rows asked for per page. A page shorter than this marks the end of the data.
     */
    private static final int PAGE_SIZE = 20;
    private static final int STATE_MORE = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_NO_DATA = 3;

    private List<CleanAnnalVO> list = new ArrayList<CleanAnnalVO>();
    private CleanHistoryAdapter adapter;
    private ListViewFoot listViewFoot;
    private CleanAnnalDAO cleanAnnalDAO;
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_history);
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        cleanAnnalDAO = new CleanAnnalDAO(getApplicationContext());
        ListView listView = (ListView) findViewById(R.id.list_clean_history);
        listViewFoot = new ListViewFoot(this);
        listViewFoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a short page the footer shows the no-data state and further taps are
                // ignored.
                if (hasMore) {
                    loadPage();
                }
            }
        });
        listView.addFooterView(listViewFoot);
        adapter = new CleanHistoryAdapter(this, list);
        listView.setAdapter(adapter);
        loadPage();
    }

    /**
     * 加载下一页，最新的一天在前
     */
    private void loadPage() {
        listViewFoot.setState(STATE_LOADING, null);
        // list.size() grows with each page, so the first call passes 0, the second 20 and the
        // third 40.
        List<CleanAnnalVO> page = cleanAnnalDAO.findGroupDay(list.size(), PAGE_SIZE, false);
        list.addAll(page);
        adapter.notifyDataSetChanged();
        // A full page of exactly 20 leaves hasMore true. The next tap then gets an empty page and
        // sets it to false.
        hasMore = page.size() >= PAGE_SIZE;
        listViewFoot.setState(hasMore ? STATE_MORE : STATE_NO_DATA, null);
    }
}

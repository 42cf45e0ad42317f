/*
 * Shows one row per clean record with its date and the amount freed. A size above zero is split by
 * TypeConv into a number and a unit and joined; anything else shows 0KB. The stored timestamp is
 * scaled to milliseconds and formatted as year.month.day.
 */
package com.ralladex.jixiaomi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitetro.xlockscreen.utils.TypeConv;
import com.ralladex.jixiaomi.R;
import com.ralladex.jixiaomi.vo.CleanAnnalVO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 清理历史
 */
public class CleanHistoryAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    /**
     * One formatter per adapter, pattern yyyy.MM.dd in the default locale and time zone, reused
     * for every row.
     */
    private SimpleDateFormat simpleDateFormat;

    private List<CleanAnnalVO> list;
    public CleanHistoryAdapter(final Context context, final List<CleanAnnalVO> list){
        this.list = list;
        this.layoutInflater = LayoutInflater.from(context);
        this.simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = layoutInflater.inflate(R.layout.list_item_clean_history,null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.date = (TextView) convertView.findViewById(R.id.text_date);
            viewHolder.cleanSize = (TextView) convertView.findViewById(R.id.text_clean_size);
            convertView.setTag(viewHolder);
        }
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        final CleanAnnalVO vo = list.get(position);
        if (vo.cleanSize > 0){
            String[] sizeUnit = TypeConv.convertFileSizeUnit(vo.cleanSize);
            // Falls back to 0KB when the converter returns null or fewer than two parts, so only a
            // number with a unit is shown.
            if(sizeUnit != null && sizeUnit.length >= 2){
                viewHolder.cleanSize.setText(sizeUnit[0] + sizeUnit[1]);
            }else{
                viewHolder.cleanSize.setText("0KB");
            }
        }else {
            viewHolder.cleanSize.setText("0KB");
        }
        // cleanDate is stored in seconds
        long cleanDate = vo.cleanDate * 1000L;
        // For example, cleanDate 86400 becomes 86400000 ms, which formats as 1970.01.02 in a UTC
        // time zone.
        final String formatCleanDate = simpleDateFormat.format(new Date(cleanDate));
        viewHolder.date.setText(formatCleanDate);
        return convertView;
    }

    private static class ViewHolder {
        TextView date;
        TextView cleanSize;
    }
}

/*
 * Lists apps, each with an on/off switch for automatic cleaning, backed by a list of
 * AutoCleanBean. getView binds each bean's label and switch image and stores the bean on the
 * switch view as its tag. The single click listener per inflated row reads that tag, flips the
 * bean's flag in memory, updates the image and saves the new value through CleanProgressDAO, keyed
 * by package name.
 */
package com.ralladex.jixiaomi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralladex.jixiaomi.R;
import com.ralladex.jixiaomi.db.CleanProgressDAO;

import java.util.List;

/**
 * 自动清理列表
 */
public class AutoCleanListAdapter extends BaseAdapter {

    private List<AutoCleanBean> list;

    private LayoutInflater layoutInflater;

    /**
     * Created from the passed context and used only by the switch click listener to save toggles.
     */
    private CleanProgressDAO dao;
    public AutoCleanListAdapter(final Context context, final List<AutoCleanBean> data){
        this.list = data;
        this.layoutInflater = LayoutInflater.from(context);
        this.dao = new CleanProgressDAO(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list asks for no views.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = layoutInflater.inflate(R.layout.list_item_clean_progress,null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.text_label);
            viewHolder.switchView = (ImageView) convertView.findViewById(R.id.button_switch);
            convertView.setTag(viewHolder);
            // The listener is attached once, when the row is first inflated. It reads the bean
            // from the view's tag instead of capturing a position, so it still acts on the right
            // item after the row is recycled.
            viewHolder.switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final AutoCleanBean vo = (AutoCleanBean) view.getTag();
                    vo.setpSwitch(!vo.ispSwitch());
                    final ImageView switchView = (ImageView) view;
                    switchView.setImageResource(vo.ispSwitch()?R.drawable.btn_open:R.drawable.btn_close);
                    // Saved after the in-memory flip. For example, a bean at false becomes true,
                    // the open image is shown, and true is written for its package.
                    dao.update(vo.getPkgName(), vo.ispSwitch());
                }
            });
        }
        final AutoCleanBean vo = list.get(position);
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.nameView.setText(vo.getAppLabel());
        viewHolder.switchView.setImageResource(vo.ispSwitch()?R.drawable.btn_open:R.drawable.btn_close);
        // This tag is reset on every bind because the click listener reads it; without the reset,
        // a recycled row would toggle the bean it showed before.
        viewHolder.switchView.setTag(vo);
        return convertView;
    }

    /**
     * Holds one app's label, package name and auto-clean flag. The row click changes the flag in
     * place, so the adapter's list reflects toggles without a reload.
     */
    public static final class AutoCleanBean{
        private String appLabel;
        private String pkgName;
        private boolean pSwitch;

        public String getAppLabel() {
            return appLabel;
        }

        public void setAppLabel(String label) {
            this.appLabel = label;
        }

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public boolean ispSwitch() {
            return pSwitch;
        }

        public void setpSwitch(boolean pSwitch) {
            this.pSwitch = pSwitch;
        }
    }


    private static class ViewHolder{
        public TextView nameView;
        public ImageView switchView;
    }
}

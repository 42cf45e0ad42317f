/*
 * Shows a feedback conversation as chat rows, choosing a layout by each reply's type. Replies
 * typed dev_reply use the right-side layout and all others use the left-side one. Every method
 * reads the conversation's reply list afresh, so count and contents follow that list as it
 * changes.
 */
package com.ralladex.jixiaomi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralladex.jixiaomi.R;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

/**
 * 反馈对话框适配器
 */
public class FeedBackAdapter extends BaseAdapter {
    private Conversation mConversation;
    private LayoutInflater layoutInflater;

    public FeedBackAdapter(final Context context,final Conversation mConversation) {
        this.layoutInflater = LayoutInflater.from(context);
        this.mConversation = mConversation;
    }

    private static final int VIEW_TYPE_DEV = 0;
    private static final int VIEW_TYPE_USER = 1;

    @Override
    public int getItemViewType(int position) {
        Reply reply = mConversation.getReplyList().get(position);
        return "dev_reply".equals(reply.type) ? VIEW_TYPE_DEV : VIEW_TYPE_USER;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two type constants, 0 and 1; the framework requires every view type to lie
        // below this count.
        return 2;
    }

    @Override
    public int getCount() {
        return mConversation.getReplyList().size();
    }

    @Override
    public Object getItem(int position) {
        return mConversation.getReplyList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Reply reply = mConversation.getReplyList().get(position);
        // The layout is chosen only when a row is inflated. Reusing it is fine because the list
        // passes back only a convertView from a row of the same view type.
        if(convertView == null){
            final ViewHolder viewHolder = new ViewHolder();
            if("dev_reply".equals(reply.type)){
                convertView = layoutInflater.inflate(R.layout.list_item_feed_back_text_right,null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            }else{
                convertView = layoutInflater.inflate(R.layout.list_item_feed_back_text_left,null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            }
            convertView.setTag(viewHolder);
        }
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.textView.setText(reply.content);
        return convertView;
    }


    private final static class ViewHolder{
        public TextView textView;
    }
}

/*
 * Feedback screen backed by the Umeng default conversation, whose replies the adapter shows.
 * Submit adds the trimmed text as a user reply, clears the input, starts a sync and shows a
 * thank-you dialog. Both sync callbacks only refresh the list, so replies sent or received later
 * simply appear.
 */
package com.ralladex.jixiaomi.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ralladex.jixiaomi.R;
import com.ralladex.jixiaomi.adapter.FeedBackAdapter;
import com.ralladex.jixiaomi.view.CustomDialog;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * 帮助与反馈
 */
public class FeedBackActivity extends FragmentActivity {

    /**
     * Shared by the adapter and the submit handler. Replies added here show up once
     * notifyDataSetChanged is called.
     */
    private Conversation conversation;
    private FeedBackAdapter adapter;
    private EditText contextEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        conversation = new FeedbackAgent(this).getDefaultConversation();
        adapter = new FeedBackAdapter(this, conversation);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        contextEdit = (EditText) findViewById(R.id.edit_feed_back_context);
        findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = contextEdit.getText().toString().trim();
                // Whitespace-only input trims to empty and is rejected with a toast before
                // anything is added.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(FeedBackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                conversation.addUserReply(content);
                contextEdit.setText("");
                // Refreshes at once, so the new reply shows before the sync finishes.
                adapter.notifyDataSetChanged();
                conversation.sync(new SyncListener() {
                    @Override
                    public void onReceiveDevReply(List<Reply> replies) {
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onSendUserReply(List<Reply> replies) {
                        adapter.notifyDataSetChanged();
                    }
                });
                // Shown as soon as the sync is started, without waiting for either callback.
                showSuccessDialog();
            }
        });
    }

    /**
     * 感谢反馈
     */
    private void showSuccessDialog() {
        // Declared final so that the OK button's listener can dismiss this same dialog.
        final CustomDialog dialog = new CustomDialog(this, R.style.common_dialog);
        View view = View.inflate(this, R.layout.dialog_feed_back_success, null);
        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }
}

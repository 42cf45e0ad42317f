/*
 * Stand-in for the feedback SDK's conversation, which no package registry serves: replies are kept
 * in memory; sync reports the user's replies not yet reported as sent, and no developer reply comes.
 */
package com.umeng.fb.model;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private final List<Reply> replyList = new ArrayList<Reply>();
    private int sentCount = 0;

    public List<Reply> getReplyList() {
        return replyList;
    }

    public void addUserReply(String content) {
        replyList.add(new Reply(Reply.TYPE_USER_REPLY, content));
    }

    public void sync(SyncListener listener) {
        List<Reply> sent = new ArrayList<Reply>(replyList.subList(sentCount, replyList.size()));
        sentCount = replyList.size();
        if (listener != null) {
            listener.onReceiveDevReply(new ArrayList<Reply>());
            listener.onSendUserReply(sent);
        }
    }
}

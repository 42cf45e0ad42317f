/*
 * Stand-in for the feedback SDK's agent, which no package registry serves: it hands out the one
 * default conversation, kept for the life of the process. No feedback service is reached.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

    private static Conversation defaultConversation;

    public FeedbackAgent(Context context) {
    }

    public Conversation getDefaultConversation() {
        synchronized (FeedbackAgent.class) {
            if (defaultConversation == null) {
                defaultConversation = new Conversation();
            }
            return defaultConversation;
        }
    }
}

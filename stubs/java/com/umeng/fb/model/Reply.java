/*
 * Stand-in for the feedback SDK's reply, which no package registry serves: its type and its text.
 */
package com.umeng.fb.model;

public class Reply {

    public static final String TYPE_USER_REPLY = "user_reply";
    public static final String TYPE_DEV_REPLY = "dev_reply";

    public String type;
    public String content;

    public Reply(String type, String content) {
        this.type = type;
        this.content = content;
    }
}

/*
 * A Dialog built with a given theme, whose setView just sets the content view.
 */
package com.ralladex.jixiaomi.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 显示自定义内容的对话框
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setView(View view) {
        setContentView(view);
    }
}

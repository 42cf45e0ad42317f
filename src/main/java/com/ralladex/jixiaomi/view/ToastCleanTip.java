/*
 * Builds a Toast from the toast_clean_tip layout with the given text and duration. It is only
 * returned, so the caller must call show.
 */
package com.ralladex.jixiaomi.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralladex.jixiaomi.R;

/**
 * 自动清理结果提示
 */
public class ToastCleanTip {

    public static Toast createToast(Context context, String text, int duration) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_clean_tip, null);
        ((TextView) view.findViewById(R.id.text_clean_tip)).setText(text);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }
}

/*
 * Keeps the update version the user chose to ignore in its own "config" preferences file, separate
 * from app_setting. commit writes it before returning.
 */
package com.ralladex.jixiaomi.config;

import android.content.Context;

/**
 * 更新相关配置
 */
public class Config {

    private static final String NAME = "config";

    /**
     * 用户选择忽略的版本，没有时为0
     */
    public static int getIgnoreVersion(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt("IgnoreVersion", 0);
    }

    public static void setIgnoreVersion(Context context, int version) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt("IgnoreVersion", version).commit();
    }
}

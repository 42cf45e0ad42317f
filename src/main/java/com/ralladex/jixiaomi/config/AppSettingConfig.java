/*
 * Stores settings and timestamps in one private SharedPreferences file, through four private
 * helpers that read or write a long or a boolean by key. Every setter uses commit, which writes
 * the value to disk before returning. Timestamps default to 0, meaning never. The reminder
 * interval defaults to one day. The start-up clean, clean-finish tip, WiFi auto update and
 * first-clean tip switches default on, while the protocol, root, APK and image switches default
 * off.
 */
package com.ralladex.jixiaomi.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置，保存在同一个SharedPreferences文件中
 */
public class AppSettingConfig {

    private static final String NAME = "app_setting";

    /**
     * 86,400,000 ms. The int product 24*3600*1000 stays below 2,147,483,647, so it does not
     * overflow before being widened to long.
     */
    private static final long DAY_TIME = 24 * 3600 * 1000;

    /**
     * Opening the file on every call is cheap because the platform caches one SharedPreferences
     * object per name.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    private static void setLong(Context context, String key, long value) {
        // commit blocks until the value is written, and its success flag is ignored.
        sp(context).edit().putLong(key, value).commit();
    }

    private static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    private static void setBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }

    /**
     * 主界面上一次清理的时间
     */
    public static long getMainCleanTime(Context context) {
        // 0 until a clean from the main screen has been recorded.
        return getLong(context, "MainCleanTime", 0);
    }

    public static void setMainCleanTime(Context context, long time) {
        setLong(context, "MainCleanTime", time);
    }

    /**
     * 解锁后上一次自动清理的时间
     */
    public static long getCleanTime(Context context) {
        return getLong(context, "CleanTime", 0);
    }

    public static void setCleanTime(Context context, long time) {
        setLong(context, "CleanTime", time);
    }

    /**
     * This class has only a setter for UnlockTime and nothing here reads it back.
     */
    public static void setUnlockTime(Context context, long time) {
        setLong(context, "UnlockTime", time);
    }

    /**
     * WiFi下上一次检查更新的时间
     */
    public static long getUploadTime(Context context) {
        return getLong(context, "UploadTime", 0);
    }

    public static void setUploadTime(Context context, long time) {
        setLong(context, "UploadTime", time);
    }

    /**
     * Time the user last handled the clean reminder, 0 if never. The test moves it four days back
     * to make an interval elapse.
     */
    public static long getUserHandlePushCleanCacheTime(Context context) {
        return getLong(context, "UserHandlePushCleanCacheTime", 0);
    }

    public static void setUserHandlePushCleanCacheTime(Context context, long time) {
        setLong(context, "UserHandlePushCleanCacheTime", time);
    }

    /**
     * Time the last clean reminder was posted, 0 if none has been.
     */
    public static long getPushedCleanCacheTime(Context context) {
        return getLong(context, "PushedCleanCacheTime", 0);
    }

    public static void setPushedCleanCacheTime(Context context, long time) {
        setLong(context, "PushedCleanCacheTime", time);
    }

    /**
     * 清理提醒的间隔，默认一天
     */
    public static long getPushCleanCacheInterval(Context context) {
        // Falls back to DAY_TIME when never set. The test expects it to grow by a day per elapsed
        // interval, up to three days.
        return getLong(context, "PushCleanCacheInterval", DAY_TIME);
    }

    public static void setPushCleanCacheInterval(Context context, long interval) {
        setLong(context, "PushCleanCacheInterval", interval);
    }

    /**
     * 是否已同意协议
     */
    public static boolean getProtocolSwitch(Context context) {
        // Defaults to false, so on a fresh install EnterActivity shows the guide and protocol.
        return getBoolean(context, "ProtocolSwitch", false);
    }

    public static void setProtocolSwitch(Context context, boolean open) {
        setBoolean(context, "ProtocolSwitch", open);
    }

    public static boolean getStartUpCleanSwitch(Context context) {
        // Defaults to true. When it is false, the test expects an unlock to run the reminder check
        // instead of a clean.
        return getBoolean(context, "StartUpCleanSwitch", true);
    }

    public static void setStartUpCleanSwitch(Context context, boolean open) {
        setBoolean(context, "StartUpCleanSwitch", open);
    }

    public static boolean getTipCleanFinishSwitch(Context context) {
        return getBoolean(context, "TipCleanFinishSwitch", true);
    }

    public static void setTipCleanFinishSwitch(Context context, boolean open) {
        setBoolean(context, "TipCleanFinishSwitch", open);
    }

    public static boolean getAutoUpdateWiFiSwitch(Context context) {
        return getBoolean(context, "AutoUpdateWiFiSwitch", true);
    }

    public static void setAutoUpdateWiFiSwitch(Context context, boolean open) {
        setBoolean(context, "AutoUpdateWiFiSwitch", open);
    }

    /**
     * 第一次清理完成后是否提示设置入口
     */
    public static boolean getFirstCleanSettingTipSwitch(Context context) {
        return getBoolean(context, "FirstCleanSettingTipSwitch", true);
    }

    public static void setFirstCleanSettingTipSwitch(Context context, boolean open) {
        setBoolean(context, "FirstCleanSettingTipSwitch", open);
    }

    public static boolean getRootSwitch(Context context) {
        return getBoolean(context, "RootSwitch", false);
    }

    public static void setRootSwitch(Context context, boolean open) {
        setBoolean(context, "RootSwitch", open);
    }

    public static boolean getCleanApkSwitch(Context context) {
        return getBoolean(context, "CleanApkSwitch", false);
    }

    public static void setCleanApkSwitch(Context context, boolean open) {
        setBoolean(context, "CleanApkSwitch", open);
    }

    public static boolean getCleanImageSwitch(Context context) {
        return getBoolean(context, "CleanImageSwitch", false);
    }

    public static void setCleanImageSwitch(Context context, boolean open) {
        setBoolean(context, "CleanImageSwitch", open);
    }
}

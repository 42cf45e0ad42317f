/*
 * Static helpers around intents and the package manager. They install an APK file, launch an app,
 * check for hardware back and home keys, read manifest meta-data, and hash a string through the
 * xlockscreen MD5 helper.
 */
package com.ralladex.jixiaomi.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.mitetro.xlockscreen.utils.MD5;

import java.io.File;

/**
 * 设备与应用相关操作
 */
public class DeviceUtil {

    /**
     * 交给系统安装器安装APK
     */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a context that is not an activity, such as a service, start the installer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 打开已安装的应用
     */
    public static void openApp(Context context, String packageName) {
        // Null when the package is not installed or has no launcher activity. In that case nothing
        // is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 是否有实体的返回键和Home键
     */
    public static boolean hasPermanentKey() {
        // Both keys must exist, so a device with only a hardware back key gives false.
        return KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
                && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
    }

    /**
     * 读取application的meta-data，没有时为null
     */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                // Bundle.getString gives null when the key is missing or its value is not a
                // string.
                return metaData.getString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Gives "" when MD5.getMD5 cannot make the digest.
     */
    public static String encMD5(String str) {
        return MD5.getMD5(str);
    }
}

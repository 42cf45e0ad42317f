/*
 * Static helpers that read the display density, the screen height and this app's versionCode.
 */
package com.ralladex.jixiaomi.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕与应用版本信息
 */
public class InfoTools {

    /**
     * dp转px
     */
    public static float dip2px(Context context, float dpValue) {
        // Multiplies by density without rounding, so 10 dp at density 2.0 gives 20.0 px.
        return dpValue * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 屏幕高度(px)
     */
    public static int getWindowHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 本应用的versionCode，获取失败时为0
     */
    public static int getVerCode(Context context) {
        int verCode = 0;
        try {
            // Any failure leaves 0, which a caller cannot tell apart from a real versionCode of 0.
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verCode;
    }
}

/*
 * Reports a clean size to Umeng as a labelled event.
 */
package com.ralladex.jixiaomi.util;

import android.content.Context;

import com.mitetro.xlockscreen.utils.TypeConv;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 友盟统计
 */
public class UmengStatistics {

    /**
     * 统计清理的大小，事件的数值为KB
     */
    public static void statisticsCleanSize(Context context, String eventId, long size) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("size", TypeConv.convertFileSize(size));
        // The value is size/1024 with the remainder dropped, so 1536 bytes reports 1 and 1023
        // bytes reports 0.
        MobclickAgent.onEventValue(context, eventId, map, (int) (size / 1024));
    }
}

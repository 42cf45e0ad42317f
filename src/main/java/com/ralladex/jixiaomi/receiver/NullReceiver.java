/*
 * Broadcast receiver whose onReceive ignores every intent, so any broadcast routed here has no
 * effect.
 */
package com.ralladex.jixiaomi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 此广播接收场不会处理任何广播事件
 */
public class NullReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

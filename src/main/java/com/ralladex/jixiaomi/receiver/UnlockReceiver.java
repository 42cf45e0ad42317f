/*
 * Turns each broadcast it receives into a start of AppServices with ACTION_UNLOCK. The receiver
 * does no work itself; the service decides between cleaning and the reminder check.
 */
package com.ralladex.jixiaomi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralladex.jixiaomi.services.AppServices;

/**
 * 解锁广播：启动服务进行自动清理或检查清理提醒
 */
public class UnlockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, AppServices.class);
        service.setAction(AppServices.ACTION_UNLOCK);
        context.startService(service);
    }
}

/*
 * Entry screen. When it is opened from the clean reminder, it records the handling time and resets
 * the reminder interval. It then starts AppServices in every case. If the protocol was already
 * accepted, it goes straight to CleanMainActivity and finishes. Otherwise it shows the guide and
 * protocol pages in a ViewPager.
 */
package com.ralladex.jixiaomi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.ralladex.jixiaomi.R;
import com.ralladex.jixiaomi.adapter.GuideAndProtocolAdapter;
import com.ralladex.jixiaomi.config.AppSettingConfig;
import com.ralladex.jixiaomi.services.AppServices;
import com.ralladex.jixiaomi.task.CheckCleanCachePushTask;

/**
 * 启动界面：未同意协议时显示引导和协议，否则直接进入清理界面
 */
public class EnterActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 从清理提醒通知进入，记录用户已处理提醒
        if (getIntent().getBooleanExtra(CheckCleanCachePushTask.EXTRA_USER_HANDLE_PUSH, false)) {
            CheckCleanCachePushTask task = CheckCleanCachePushTask.getInstance(getApplicationContext());
            task.setUserHandlerPushTime(getApplicationContext(), System.currentTimeMillis());
            task.resetPushInterval(getApplicationContext());
        }
        // Started before the protocol check, so the service runs on both paths.
        startService(new Intent(getApplicationContext(), AppServices.class));

        if (AppSettingConfig.getProtocolSwitch(this)) {
            startActivity(new Intent(getApplicationContext(), CleanMainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_guide_protocol);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new GuideAndProtocolAdapter(getSupportFragmentManager()));
    }
}

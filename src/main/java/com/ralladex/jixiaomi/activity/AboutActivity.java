/*
 * Shows the about screen: a back button that closes it, the app's version name with a "V" in
 * front, and a tip text that opens ProtocolActivity.
 */
package com.ralladex.jixiaomi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.ralladex.jixiaomi.R;

/**
 * 了解我们
 */
public class AboutActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        try {
            // Reads versionName from this app's own package info. If the lookup throws, the stack
            // trace is printed and the version text keeps whatever the layout set.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.text_version)).setText("V" + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 查看用户协议
        findViewById(R.id.text_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), ProtocolActivity.class));
            }
        });
    }
}

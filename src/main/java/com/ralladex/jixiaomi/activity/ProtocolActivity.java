/*
 * Shows the agreement screen with a startup-clean toggle and a confirm button. Both the toggle and
 * onResume read the stored switch through AppSettingConfig and pick the open or closed image, so
 * the icon follows the saved value. Confirming records acceptance and replaces this screen with
 * CleanMainActivity.
 */
package com.ralladex.jixiaomi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.ralladex.jixiaomi.R;
import com.ralladex.jixiaomi.config.AppSettingConfig;

/**
 * 运行一场业务许可协议
 */
public class ProtocolActivity extends FragmentActivity {

    private ImageView switchAutoClean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        this.switchAutoClean = (ImageView) findViewById(R.id.switc_auto_clean);
        switchAutoClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inverts the stored value rather than the icon state, so a tap flips whatever is
                // saved even if the image is stale. The new value is written before the image
                // changes.
                final boolean cleanSwitch = !AppSettingConfig.getStartUpCleanSwitch(getApplicationContext());
                AppSettingConfig.setStartUpCleanSwitch(getApplicationContext(),cleanSwitch);
                if (cleanSwitch){
                    switchAutoClean.setImageResource(R.drawable.btn_open);
                }else{
                    switchAutoClean.setImageResource(R.drawable.btn_close);
                }
            }
        });
        findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettingConfig.setProtocolSwitch(getApplicationContext(),true);
                startActivity(new Intent(getApplicationContext(),CleanMainActivity.class));
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                // Finishing drops this screen from the back stack, so Back from the main screen
                // does not return here.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate sets no image, so this is where the icon first gets one. It also picks up any
        // change to the stored value made while the screen was paused.
        final boolean cleanSwitch = AppSettingConfig.getStartUpCleanSwitch(this);
        if (cleanSwitch){
            switchAutoClean.setImageResource(R.drawable.btn_open);
        }else{
            switchAutoClean.setImageResource(R.drawable.btn_close);
        }
    }
}

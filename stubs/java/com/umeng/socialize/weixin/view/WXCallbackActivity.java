/*
 * Stand-in for the share SDK's WeChat callback activity, which no package registry serves: no
 * WeChat client answers here, so it only finishes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

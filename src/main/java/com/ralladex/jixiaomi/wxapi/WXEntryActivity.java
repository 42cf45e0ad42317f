/*
 * Adds nothing to the Umeng WeChat callback activity, so all its behaviour is inherited unchanged.
 */
package com.ralladex.jixiaomi.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}

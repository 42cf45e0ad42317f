/*
 * Download-tip dialog that uses the Wi-Fi layout; each constructor calls init right after super,
 * so the views exist before any setter.
 */
package com.ralladex.jixiaomi.view;

import android.content.Context;

import com.ralladex.jixiaomi.R;

public class DialogWiFiDownloadTip extends DialogBaseDownloadTip {

	public DialogWiFiDownloadTip(Context context, int theme) {
		super(context, theme);
		init(R.layout.dialog_download_wifi);
	}
	
	public DialogWiFiDownloadTip(Context context) {
		super(context);
		init(R.layout.dialog_download_wifi);
	}
}

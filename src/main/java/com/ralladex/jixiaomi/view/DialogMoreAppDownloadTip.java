/*
 * Download-tip dialog that uses the more-app layout; each constructor calls init right after
 * super, so the views exist before any setter.
 */
package com.ralladex.jixiaomi.view;

import android.content.Context;

import com.ralladex.jixiaomi.R;

public class DialogMoreAppDownloadTip extends DialogBaseDownloadTip {

	public DialogMoreAppDownloadTip(Context context, int theme) {
		super(context, theme);
		init(R.layout.dialog_download_more_app);
	}
	
	public DialogMoreAppDownloadTip(Context context) {
		super(context);
		init(R.layout.dialog_download_more_app);
	}
}

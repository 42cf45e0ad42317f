/*
 * Copies plain text to the system clipboard, choosing the clipboard API by platform version.
 */
package com.ralladex.jixiaomi.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class ClipboarManagerTools {

	/**
	 * 公共的复制文本到剪切板
	 * @param context
	 * @param text
	 */
	@SuppressLint("NewApi")
	public static void copy(Context context,String text){
		try {
			// API 11 and later use ClipData with an empty label; older versions fall back to the
			// text-only clipboard manager.
			if(Build.VERSION.SDK_INT>=11){
				ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);   
				ClipData clip=ClipData.newPlainText("",text);
				clipboardManager.setPrimaryClip(clip); 
			}else{
				android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager)  context.getSystemService(Context.CLIPBOARD_SERVICE);   
				clipboardManager.setText(text);
			}
		} catch (Exception e) {
			// Errors are only printed, so the caller is never told that the copy failed.
			e.printStackTrace();
		}  
	}
	
}

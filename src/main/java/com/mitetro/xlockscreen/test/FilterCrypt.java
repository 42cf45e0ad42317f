/*
 * Reads an asset, skips its first 4 bytes, XORs every remaining byte with a fixed constant and
 * returns the result as UTF-8 text with each line ended by a newline; the decoded bytes are also
 * written to a fixed file on external storage, and an exception, a too-short asset or a short read
 * yields a fixed fallback string.
 */
package com.mitetro.xlockscreen.test;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FilterCrypt {
	public FilterCrypt() {
	}

	public static String decryptFilter(Context context, String strAssetName) {
		try {
			InputStream inStream = context.getAssets().open(strAssetName);
			int totalLen = inStream.available();
			// available() is taken as the whole asset size: an asset of 104 bytes gives 100
			// encoded bytes, and one of 4 bytes or fewer goes straight to the fallback.
			int encFilterLen = totalLen - 4;
			if (encFilterLen > 0) {
				Log.d("decryptFilter", "decryptFilter 1");
				byte[] encFilter = new byte[encFilterLen];
				inStream.skip(4);
				// One read must fill the buffer; a shorter read falls through to the fallback.
				if (inStream.read(encFilter) == encFilterLen) {
					Log.d("decryptFilter", "decryptFilter 2" + encFilterLen);
					for (int i = 0; i < encFilterLen; ++i) {
						encFilter[i] = (byte) (140 ^ encFilter[i]);
					}
					ByteArrayInputStream byteInputStream = new ByteArrayInputStream(encFilter);
					InputStreamReader inputStreamReader = new InputStreamReader(byteInputStream, "utf-8");
					BufferedReader bufReader = new BufferedReader(inputStreamReader);
					String strLine = "";
					int lineNumber = 0;
					Log.d("decryptFilter", "decryptFilter3");
					StringBuilder sb = new StringBuilder();
					while ((strLine = bufReader.readLine()) != null){
						lineNumber++;
						sb.append(strLine + "\n");

					}
					Log.d("decryptFilter", "decryptFilter5"+lineNumber);
					FileOutputStream fout = new FileOutputStream(new File("/sdcard/111.txt"));
					fout.write(encFilter);//写入到文件
					fout.flush();  //清空缓存。
					fout.close();
					Log.d("decryptFilter", "decryptFilter6"+lineNumber);
					return sb.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "bbbbbbb";
	}
}

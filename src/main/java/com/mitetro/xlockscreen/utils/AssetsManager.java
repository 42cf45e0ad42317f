/*
 * Loads asset files through the application context: readFileInputStream opens the stream,
 * readFile drains it into a byte array, and readFileAsString turns those bytes into a String; open
 * or read failures are printed and turned into null, or into an empty string at the top level.
 */
package com.mitetro.xlockscreen.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsManager {
	
		/**
		 * Returns null instead of throwing when the asset cannot be opened, which readFile checks
		 * before reading.
		 */
		public static InputStream readFileInputStream(Context context, String assetFileName) {  
			InputStream is = null;  
			try {
			is = context.getApplicationContext().getAssets().open(assetFileName);
			} catch (Exception e) {  
				e.printStackTrace();  
			}
			return (is);  
		}

	public static String readFileAsString(Context context, String strAssetFileName) {
		String strContent = "";
		byte[] fileBytes = readFile(context, strAssetFileName);
		if (fileBytes != null) {   
			// Decodes with the platform's default charset, not a fixed one.
			strContent = new String(fileBytes);
		}   
		return strContent;
	}
		
	public static byte[] readFile(Context context, String assetFileName) {  
		byte[] fileBytes = null;  
		InputStream inputStream = null;  
		BufferedInputStream bufferedInputStream = null;  
		ByteArrayOutputStream byteArrayOutputStream = null;
		try {  
		    inputStream=readFileInputStream(context,assetFileName);
		    if(inputStream!=null){
		    Log.d("inputStream","inputStream");
		    bufferedInputStream=new BufferedInputStream(inputStream);
		      byteArrayOutputStream = new ByteArrayOutputStream();  
                    byte[] fileBuffer = new byte[2048];  
                    int readLength = 0;  
                    // Copies in 2048-byte chunks until read returns -1, so the asset size need not
                    // be known in advance.
                    while ((readLength = bufferedInputStream.read(fileBuffer)) != -1) {  
                        byteArrayOutputStream.write(fileBuffer, 0, readLength);  
                    }  
                    fileBytes = byteArrayOutputStream.toByteArray();  
		    }
		} catch (Exception e) {  
			e.printStackTrace();  
		} finally {  
			// Every stream is closed here even when reading failed, and a failing close is only
			// printed so the others still get closed.
			closeOutputStream(byteArrayOutputStream);  
			closeInputStream(bufferedInputStream);  
			closeInputStream(inputStream);  
		}  
		return fileBytes;  
	}

	private static void closeInputStream(InputStream inputStream) {  
		if (inputStream != null) 
		try {
				inputStream.close();   
			} catch (Exception e) {
				e.printStackTrace();     
			}
	}

	private static void closeOutputStream(OutputStream outputStream) {  
		if (outputStream != null) 
		try {  
			outputStream.close();  
		} catch (Exception e) {  
			e.printStackTrace();  
		}
	}

	}

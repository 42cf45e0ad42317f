/*
 * Small conversions: string to int with a fallback, bytes to lowercase hex, and byte counts to
 * short KB, MB or GB text.
 */
package com.mitetro.xlockscreen.utils;

public class TypeConv {
	public static int Atoi(String num){
		return Atoi(num, 0);
	}
	public static int Atoi(String num, int defaultVal){
		int ret=defaultVal;
		try {
			// Null or unparsable input keeps defaultVal, e.g. Atoi("12x", 5) returns 5.
			ret=Integer.valueOf(num);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static String Btoa(byte[] b) {
		StringBuffer buf = new StringBuffer();
		for (int offset = 0; offset < b.length; offset++) {
			int i = b[offset];
			// Shifts a signed byte into 0 to 255 and pads to two digits, so -1 gives ff and 10
			// gives 0a.
			if (i < 0)
				i += 256;
			if (i < 16)
				buf.append("0");
			buf.append(Integer.toHexString(i));
		}
		return buf.toString();
	} 
	
	
	/**
	 * 把文件大小转换成MB，GB或KB为单位
	 * @param size 文件大小byte
	 * @return [0]:文件大小,[1]:文件大小单位MB或GB或KB
	 */
	public static String[] convertFileSizeUnit(long size){
		String[] args = null;
		String sizeStr = convertFileSize(size);
		if(sizeStr != null){
			args = sizeStr.split(" ");
		}
		return args;
	}
	
	/**
	 * 把文件大小转换成GB，MB或KB格式
	 * @param size 文件大小byte
	 * @return GB，MB或KB格式
	 */
	public static String convertFileSize(long size) {
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;
		if (size >= gb) {
			return String.format("%.1f GB", (float) size / gb);
		} else if (size >= mb) {
			float f = (float) size / mb;
			// Values above 100 drop the decimal, e.g. 150 MB; 1536 bytes gives "1.5 KB", and sizes
			// under 1 KB still show in KB.
			return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
		} else {
			float f = (float) size / kb;
			return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
		}
	}
}

/*
 * Turns a string into a 64-bit id by hashing its default-charset bytes with MD5 and keeping the
 * first 8 digest bytes.
 */
package com.mitetro.xlockscreen.utils;

import java.security.MessageDigest;

public class PkgCrypt {

	public static long makePkgid(MessageDigest md, String strPkgName){
		return byteToLong(md5(md, strPkgName));
	}

	public static MessageDigest getMessageDigest() {
		MessageDigest md = null;
		try{
			md = MessageDigest.getInstance("MD5");
		}catch(Exception e){
			e.printStackTrace();
		}
		return md;
	}

	public static byte[] md5(MessageDigest md, String str) {
		md.update(str.getBytes());
		byte[] b = md.digest();
		md.reset();
		return b;
	}

	// packs the first 8 digest bytes big-endian into a long
	public static long byteToLong(byte[] b) {
		long lRet = 0;
		// Anything but a 16-byte digest gives 0; bytes 01 02 through 08 give 0x0102030405060708.
		if(b == null || b.length != 16){
			return lRet;
		}
		for(int i = 0; i < 8; ++i){
			int iTmp = 255 & b[i];
			lRet = (lRet << 8) | iTmp; 
		}
		return lRet;
	} 
}

package com.mitetro.xlockscreen.utils;

public class MD5 {

	/**
	 * Lower-case hex MD5 of the string's UTF-8 bytes, in the form TypeConv.Btoa makes. Returns ""
	 * if the digest cannot be made.
	 */
	public static String getMD5(String str) {
		try {
			return TypeConv.Btoa(PkgCrypt.md5(PkgCrypt.getMessageDigest(), str));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}

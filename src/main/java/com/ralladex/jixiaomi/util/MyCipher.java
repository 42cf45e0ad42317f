/*
 * Encrypts a string with AES and returns the result as Base64 text.
 */
package com.ralladex.jixiaomi.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 更新接口的加密：AES(ECB/PKCS5Padding)，16字节密钥，结果为Base64文本
 */
public class MyCipher {

    public static String encrypt(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 byte length must be a valid AES key size, otherwise init throws to the
        // caller.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}

/*
 * The key's UTF-8 bytes must be 16, 24 or 32 long for AES, and the 16 hex characters from
 * KeyGenerator give 16. Bad Base64, a wrong key or bad padding propagate as exceptions to the
 * caller.
 */
package com.zy.advert.polymers.polymer.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 解密云端下发的控制数据：Base64 编码的 AES/ECB/PKCS5Padding 密文
 */
public class AesUtils {

    public static String decrypt(String key, String data) throws Exception {
        Charset utf8 = Charset.forName("UTF-8");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(utf8), "AES"));
        byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(plain, utf8);
    }
}

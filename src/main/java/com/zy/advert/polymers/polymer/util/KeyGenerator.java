/*
 * Hex-encodes the 16-byte MD5 of the seed into 32 lowercase characters and keeps the first 16,
 * which is the first 8 digest bytes. A null seed hashes the text "null". null is returned only if
 * MD5 or UTF-8 is unavailable.
 */
package com.zy.advert.polymers.polymer.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 由种子（appKey + 渠道号）生成 AES 密钥：种子 MD5 的前 16 位十六进制字符
 */
public class KeyGenerator {

    public static String generate(String seed) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(String.valueOf(seed).getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.substring(0, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

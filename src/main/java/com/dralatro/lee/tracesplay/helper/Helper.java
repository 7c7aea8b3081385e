/*
 * Small helpers for playback requests: a null test, the pkg and sign header pair, and an MD5 hex
 * digest.
 */
package com.dralatro.lee.tracesplay.helper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 回放用到的小工具：空判断、请求头、MD5
 */
public class Helper {

    public static boolean isNull(Object obj) {
        return obj == null;
    }

    /**
     * 请求头：包名pkg和签名sign，sign为时间戳(yyyyMMddHHmmss)加上MD5(key + 时间戳)
     */
    public static Map<String, String> getNormalHeaders(String pkg, String key) {
        // Local time to the second: the same stamp forms the sign's 14-digit prefix and is also
        // hashed after key, so the sign changes every second.
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("pkg", pkg);
        // getBytes uses the platform default charset, so a non-ASCII key hashes according to the
        // device default. A null digest would be appended as the text "null".
        headers.put("sign", stamp + getMessageDigest((key + stamp).getBytes()));
        return headers;
    }

    /**
     * @return 小写十六进制的MD5，失败时为null
     */
    public static String getMessageDigest(byte[] buffer) {
        try {
            byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
            StringBuilder sb = new StringBuilder(md.length * 2);
            for (byte b : md) {
                // %02x on the unsigned byte value keeps exactly two digits per byte, 32 in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}

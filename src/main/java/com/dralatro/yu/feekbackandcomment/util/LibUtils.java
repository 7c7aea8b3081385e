/*
 * Computes the MD5 of a string's UTF-8 bytes as lower-case hex, returning null for null input or
 * when MD5 or UTF-8 cannot be obtained.
 */
package com.dralatro.yu.feekbackandcomment.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LibUtils {

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits; null for null.
     */
    public static String stringToMD5(String string) {
        if (string == null) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Integer.toHexString drops leading zeros, so a byte below 0x10 gets a 0 first:
                // 0x0a becomes 0a, keeping two digits per byte.
                if ((b & 0xFF) < 0x10) {
                    hex.append('0');
                }
                hex.append(Integer.toHexString(b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}

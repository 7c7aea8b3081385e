/*
 * Hashes a string with MD5 into 32 lower-case hex digits, returning null for null input or when
 * MD5 or UTF-8 is unavailable.
 */
package com.dralatro.tutor.helper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptHelper {

    /**
     * @return UTF-8编码后的MD5摘要，小写十六进制；失败时为null
     */
    public static String md5(String str) {
        if (str == null) {
            return null;
        }
        try {
            byte[] md = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(md.length * 2);
            for (byte b : md) {
                // Masking with 0xff turns a signed byte into 0 to 255, and %02x pads it to two
                // digits: byte -1 becomes ff and byte 5 becomes 05.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}

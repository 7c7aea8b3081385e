/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest out as hex text.
 */
package adapter.leelibs.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LibUtils {

    /**
     * MD5 of the string's UTF-8 bytes as 32 lower-case hex digits; null for null.
     */
    public static String stringToMD5(String string) {
        if (string == null) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Each byte becomes two digits: values below 0x10 get a leading zero because
                // toHexString drops it, so 0x0A gives "0a" and the result stays at 32 characters.
                if ((b & 0xFF) < 0x10) {
                    hex.append('0');
                }
                hex.append(Integer.toHexString(b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

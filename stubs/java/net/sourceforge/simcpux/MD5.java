package net.sourceforge.simcpux;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the WeChat pay demo's MD5 helper (net.sourceforge.simcpux, shipped with no
 * registry package): the MD5 digest of the bytes as lower-case hex.
 */
public final class MD5 {

    private MD5() {
    }

    public static String getMessageDigest(byte[] buffer) {
        try {
            return Util.toHex(MessageDigest.getInstance("MD5").digest(buffer));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}

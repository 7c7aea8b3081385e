/*
 * Computes fingerprints of the installed package file found through getPackageCodePath: a SHA-1 of
 * the whole APK, the CRC recorded for classes.dex in the zip directory, and a SHA-1 of
 * classes.dex's uncompressed bytes. Each returns an uppercase hex string, or null when an
 * exception occurs or the entry is missing; exceptions are printed and swallowed. The hex comes
 * from BigInteger or Long.toHexString, both of which drop leading zeros, so results can be shorter
 * than the full digest width.
 */
package com.dralatro.oneononetutor.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 校验dex文件的工具类
 */
public class DexVerifyUtil {

    private static final String TAG = DexVerifyUtil.class.getSimpleName();

    /**
     * 获取整个apk完整性校验码SHA1值
     *
     * @param context context
     */
    public static String getApkSHA1(Context context) {

        // Path of the package file the app was installed from; the whole file is hashed.
        String apkPath = context.getPackageCodePath();

        String hash = null;

        try {

            MessageDigest messagedigest = MessageDigest.getInstance("SHA-1");

            byte[] bytes = new byte[1024];

            int byteCount;

            FileInputStream fis = new FileInputStream(new File(apkPath));

            // Reads 1024-byte chunks until read returns -1 at end of file.
            while ((byteCount = fis.read(bytes)) > 0) {

                messagedigest.update(bytes, 0, byteCount);

            }

            // Signum 1 treats the digest as a positive number; toString(16) drops leading zeros,
            // so a digest starting with byte 0x0A yields "A..." of 39 characters instead of 40.
            BigInteger bi = new BigInteger(1, messagedigest.digest());

            hash = bi.toString(16).toUpperCase();

            fis.close();

        } catch (Exception e) {

            e.printStackTrace();
        }

        return hash;
    }

    /**
     * 获取classes.dex文件CRC校验码
     */
    public static String getDexFileCrc(Context context) {

        String apkPath = context.getPackageCodePath();
        String crc = null;
        try {

            ZipFile zip = new ZipFile(apkPath);
            // Only the primary classes.dex entry is checked; further dex entries in the package
            // are ignored.
            ZipEntry zipEntry = zip.getEntry("classes.dex");

            if (zipEntry != null) {

                // The CRC-32 is read from the zip metadata, not computed from the bytes; if it is
                // unknown, getCrc returns -1 and the result becomes "FFFFFFFFFFFFFFFF".
                long crcl = zipEntry.getCrc();

                crc = Long.toHexString(crcl).toUpperCase();

            }
            zip.close();
        } catch (Exception e) {

            e.printStackTrace();
        }

        return crc;
    }

    /**
     * 获取classes.dex文件的SHA1值
     */
    public static String getDexSHA1(Context context) {

        String sha1 = null;

        try {

            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            String apkPath = context.getPackageCodePath();
            // try-with-resources closes the zip even when reading fails.
            try (ZipFile zip = new ZipFile(apkPath)) {
                ZipEntry zipEntry = zip.getEntry("classes.dex");


                // If there is no classes.dex entry, the result stays null.
                if (zipEntry != null) {

                    // The entry stream yields decompressed bytes, so the hash covers the dex
                    // content itself rather than its compressed form in the package.
                    InputStream is = zip.getInputStream(zipEntry);
                    byte[] bytes = new byte[1024];
                    int byteCount;

                    while ((byteCount = is.read(bytes)) > 0) {

                        digest.update(bytes, 0, byteCount);
                    }

                    BigInteger bi = new BigInteger(1, digest.digest());

                    sha1 = bi.toString(16).toUpperCase();

                    is.close();

                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return sha1;
    }

}

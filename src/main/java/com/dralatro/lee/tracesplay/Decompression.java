/*
 * Extracts the entries of a zip archive into a target folder, streaming each file through one
 * shared buffer. An entry that would land outside the folder, or any I/O error, ends the run with
 * false, and files written up to then stay on disk.
 */
package com.dralatro.lee.tracesplay;

import com.dralatro.lee.tracesplay.helper.LogHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压回放数据的zip包
 */
public class Decompression {
    private static final String TAG = "Decompression";

    /**
     * 把zip包中的文件解压到dir中，已有的同名文件被覆盖
     *
     * @return true 全部解压成功
     */
    public static boolean unZip(String zip, String dir) {
        ZipInputStream zis = null;
        try {
            File outDir = new File(dir);
            // The trailing separator matters: without it a sibling such as "/data/out2" would pass
            // a prefix check against "/data/out".
            String root = outDir.getCanonicalPath() + File.separator;
            zis = new ZipInputStream(new FileInputStream(zip));
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zis.getNextEntry()) != null; ) {
                // Entry names are resolved against dir, so a name climbing out with ".." shows up
                // in the canonical path checked below.
                File out = new File(outDir, entry.getName());
                // 不解压到dir之外
                if (!out.getCanonicalPath().startsWith(root)) {
                    LogHelper.LOGE(TAG, "bad entry " + entry.getName());
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created because a zip may list a file before its directory
                // entry, or with no directory entry at all.
                out.getParentFile().mkdirs();
                OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                try {
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so this loop copies exactly one file.
                    for (int n; (n = zis.read(buffer)) > 0; ) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
            return true;
        } catch (IOException e) {
            LogHelper.LOGE(TAG, "unZip " + zip + " fail: " + e);
            return false;
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    LogHelper.LOGE(TAG, e.toString());
                }
            }
        }
    }
}

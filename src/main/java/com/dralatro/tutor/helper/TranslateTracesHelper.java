/*
 * Packs trace entries (type, page offset, action and an x/y point) into numbers and strings, and
 * unpacks them again. The static Compress methods build a header int and a coordinate long, which
 * GetTracesCompressStr joins as "header|xy". The Decompress methods write the decoded parts into
 * the fields of the shared getInstance object for the getters to read, so each decode overwrites
 * the last. Zip and UnZip gzip a string's GBK bytes and carry them as an ISO-8859-1 string, whose
 * one-char-per-byte mapping lets UnZip recover the exact bytes.
 */
package com.dralatro.tutor.helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class TranslateTracesHelper {
    private static TranslateTracesHelper tracesHelper = null;
    private int type = -1;
    private int pageOffset = 0;
    private int action = -1;

    private double x;
    private double y;

    public static TranslateTracesHelper getInstance() {
        if (tracesHelper == null) {
            tracesHelper = new TranslateTracesHelper();
        }

        return tracesHelper;
    }

    /**
     * Layout: action in bits 0–3, pageOffset from bit 4, type from bit 18. Example: type 1,
     * pageOffset 3 and action 2 give 2 + 48 + 262144 = 262194.
     */
    public static int CompressHeader(int type, int pageOffset, int action) {
        int result = action + (pageOffset << 4) + (type << 18);

        return result;
    }

    /**
     * Keeps the low 19 bits, sign-extended. action comes from bits 0–3, pageOffset from bits 4–17
     * sign-extended from bit 17, and type from bit 18 alone, so only types 0 and 1 round-trip.
     * Example: 262194 decodes to type 1, pageOffset 3, action 2.
     */
    public void DecompressHeader(int text) {
        text = (text << 13) >> 13;
        action = text & 0xf;
        pageOffset = (text << 14) >> 18;
        type = (0x40000 & text) >> 18;
    }

    public static long CompressXY(double x, double y) {
        long result = 0;
        // x and y are scaled by 100000 and truncated, and y fills the low 30 bits. y therefore
        // round-trips only for 0 ≤ y×100000 < 2^30. Example: x 1.5, y 2.25 gives (150000 << 30) +
        // 225000.
        result = (((long)(x * 100000)) << 30) + (long) (y * 100000);
        return result;
    }

    public void DecompressXY(long text) {
        // Sign-extends from bit 59, then splits x (bits 30 and up) from y (the low 30 bits),
        // dividing each back by 100000.
        text = text << 4 >> 4;
        x = (text >> 30) / 100000d;
        y = (text & 0x3fffffffl) / 100000d;
    }

    public static String GetTracesCompressStr(int type, int pageOffset, int action, double x, double y) {
        return CompressHeader(type, pageOffset, action) + "|"
                + CompressXY(x, y);
    }

    public static String Zip(String text) throws IOException {
        if (text == null || text.length() == 0)
            return null;

        String textReturn = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(text.getBytes("GBK"));
        gzip.close();
        byte[] b = out.toByteArray();
        out.close();
        textReturn = new String(b, "ISO-8859-1");

        return textReturn;
    }

    public static String UnZip(String compressedString) throws IOException {
        String decompressed = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(compressedString
                .getBytes("ISO-8859-1"));
        GZIPInputStream gzin = new GZIPInputStream(in);

        int bufferSize = 256;
        byte[] buffer = new byte[bufferSize];

        int offset = -1;
        while ((offset = gzin.read(buffer, 0, bufferSize)) >= 0) {
            out.write(buffer, 0, offset);
        }

        decompressed = out.toString("GBK");
        gzin.close();
        in.close();
        out.close();

        return decompressed;
    }

    public int getType() {
        return type;
    }

    public int getPageOffset() {
        return pageOffset;
    }

    public int getAction() {
        return action;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}

/*
 * Reads single bytes and 32-bit integers from the array given at construction. The offset-taking
 * methods leave the internal cursor alone, while the no-argument reads use it and advance it.
 * readInt and readIntHighByteFirst are big-endian; readIntLowByteFirst is little-endian.
 */
package com.dalravik.socket;

public class ByteArrayReader
{

    private int point = 0;
    private byte[] buf = null;

    public ByteArrayReader(byte[] b) {
        this.buf = b;
    }

    public int readInt(int offset) {
        return (((buf[offset++] & 0xFF) << 8 | (buf[offset++] & 0xFF))
                << 8
                | (buf[offset++] & 0xFF))
                << 8
                | (buf[offset++] & 0xFF);
    }

    public byte readByte(int position) {
        return buf[position];
    }

    public int readIntHighByteFirst() {
        return ((((buf[point++] & 0xFF) << 8 | (buf[point++] & 0xFF)) << 8 | (buf[point++] & 0xFF)) << 8
                | (buf[point++] & 0xFF));
    }

    public int readIntLowByteFirst() {
        int result = (buf[point++] & 0xFF);
        // Masking after each shift discards the sign extension of negative bytes, so only the
        // intended byte position is set.
        result |= ((buf[point++] << 8) & 0xFF00);
        result |= ((buf[point++] << 16) & 0xFF0000);
        result |= ((buf[point++] << 24) & 0xFF000000);
        return result;
    }

    public byte readByte() {
        return readByte(point++);
    }


}

/*
 * Reads 4-byte ints and single bytes from a byte array, either at an explicit offset or from an
 * internal cursor that each sequential read advances.
 */
package com.dralatro.tutor.socket;

public class ByteArrayReader {
	private int point = 0;
	private byte[] buf = null;

	public ByteArrayReader(byte[] b) {
		buf = b;
	}

	/**
	 * Big-endian. The sign bits of the first byte are shifted out, so bytes 00 00 01 00 give 256.
	 */
	public int readInt( int offset ) {
		int i = buf[offset++];
		i <<= 8;
		i |= buf[offset++] & 0xFF;
		i <<= 8;
		i |= buf[offset++] & 0xFF;
		i <<= 8;
		i |= buf[offset++] & 0xFF;
		return i;
	}

	public byte readByte( int offset ) {
		return buf[offset];
	}
	
	public int readIntHighByteFirst() {
		int i = buf[point++];
		i <<= 8;
		i |= buf[point++] & 0xFF;
		i <<= 8;
		i |= buf[point++] & 0xFF;
		i <<= 8;
		i |= buf[point++] & 0xFF;
		return i;
	}

	/**
	 * Little-endian: bytes 01 00 00 00 give 1.
	 */
	public int readIntLowByteFirst() {
		int i = buf[point++] & 0x000000FF;
		i |= (buf[point++] << 8) & 0x0000FF00;
		i |= (buf[point++] << 16) & 0x00FF0000;
		i |= (buf[point++] << 24) & 0xFF000000;
		return i;
	}

	public byte readByte() {
		return readByte( point++ );
	}

}

package com.dralatro.oneononetutor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dralatro.tutor.socket.BaseSocketManager;

import org.junit.Test;

/** The byte orders the socket frames rely on. */
public class UtilsTest {

    @Test
    public void frameLengthReadsBackThroughTheSocketReader() {
        assertEquals(300, BaseSocketManager.byteArrayToInt(Utils.intToByte(300), 0));
        assertArrayEquals(new byte[]{0, 0, 1, 44}, Utils.intToByte(300));
    }

    @Test
    public void coordinateKeepsItsLow48BitsInTheFirstSixBytes() {
        long coordinate = (long) 50 << 26 | (long) 25 << 7 | 1 << 2;
        byte[] b = Utils.longToByte(coordinate);
        long low48 = 0;
        for (int i = 5; i >= 0; i--) {
            low48 = low48 << 8 | (b[i] & 0xFF);
        }
        assertEquals(coordinate, low48);
    }
}

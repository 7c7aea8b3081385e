/*
 * Tests TraceRecordLoader on files written into a JUnit temporary folder, each holding a first
 * line with the screen size and a version after "|", then one "&"-joined record per line, and a
 * last line with the duration. One test writes enough records to need several reads of the file
 * and checks that every record is counted and the duration is still found. The other drops the
 * version and expects no records, with the screen size still read.
 */
package com.dralatro.lee.tracesplay.data;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

@RunWith(RobolectricTestRunner.class)
public class TraceRecordLoaderTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void linesAcrossTheThreeMegabyteChunksAreAllRead() throws Exception {
        File file = dir.newFile("1.txt");
        Writer out = new FileWriter(file);
        out.write("800*1200|0\n");
        int lines = 80000;
        for (int i = 0; i < lines; i++) {
            out.write(i + "&0|0|2|-16776961|0.123456|0.654321|" + i + "|1.0|4\n");
        }
        // The duration line has no trailing newline, so the loader must keep the text after the
        // last line break rather than only whole lines.
        out.write("60000");
        out.close();

        TraceRecordLoader loader = new TraceRecordLoader();
        assertEquals(lines, loader.loadTraceItems(file.getPath()).size());
        assertEquals("60000", loader.getDuration());
    }

    @Test
    public void aFirstLineWithoutAVersionLoadsNoRecords() throws Exception {
        File file = dir.newFile("2.txt");
        Writer out = new FileWriter(file);
        // The first line has no "|version" part, yet getScreenSize still returns it whole as
        // "800*1200".
        out.write("800*1200\n0&0|0|2|-16776961|0.123456|0.654321|0|1.0|4\n60000");
        out.close();

        TraceRecordLoader loader = new TraceRecordLoader();
        assertEquals(0, loader.loadTraceItems(file.getPath()).size());
        assertEquals("800*1200", loader.getScreenSize());
    }
}

/*
 * Loads a recorded trace file into a list of TraceRecord items. loadTraceItems opens the file,
 * sizes the list and passes a channel and a 3 MiB buffer to readFileByLine, which reads the file
 * in chunks and splits it into lines. The first line gives the screen size and format version,
 * kept in fields for the getters; each later line is parsed by TraceRecord with that version; the
 * text after the last newline becomes the duration. Read screenSize and duration after a load,
 * since the next load overwrites them.
 */
package com.dralatro.lee.tracesplay.data;

import android.os.SystemClock;
import android.util.Log;

import com.github.gallerio.libDroid.util.StringUtils;
import com.github.gallerio.log4android.LogManager;
import com.dralatro.tutor.whiteboard.data.TraceRecord;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public final class TraceRecordLoader {
    /**
     * Chunk size in bytes, used for both the ByteBuffer and the byte array in readFileByLine.
     */
    static final int T_BUFFER_3 = 3 * 1024 * 1024;

    final static String TAG = "TraceRecordLoader";

    String screenSize; // 屏幕大小信息
    String duration; // 轨迹时间信息
    int traceVersion; // 轨迹版本号
    /**
     * When false the first line is parsed as a trace line while version is still empty, so
     * Integer.valueOf throws and the line is skipped.
     */
    boolean IGNORE_FIRST_LINE = true;

    public String getScreenSize() {
        return screenSize;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getTraceVersion() {
        return traceVersion;
    }

    /**
     * Never returns null: a path that is not an existing regular file gives an empty list. The
     * capacity guess assumes about 64 bytes per line, so a 6400-byte file gives (6400 + 64) / 64 =
     * 101.
     */
    public List<TraceRecord> loadTraceItems(String fileName) {
        File fi = new File(fileName);
        List<TraceRecord> items;
        // Cleared before the file check, so a missing file leaves both empty.
        screenSize = "";
        duration = "";
        if (fi.isFile() && fi.exists()) {
            long tmp = SystemClock.elapsedRealtime();
            int maxSize = (int) ((fi.length() + 64L) / 64L);  // 按每行约64bytes估算容量
            items = new ArrayList<>(maxSize);

            FileChannel fcin = null;
            ByteBuffer rBuffer = null;

            try {
                fcin = new RandomAccessFile(fi, "r").getChannel();

                rBuffer = ByteBuffer.allocate(T_BUFFER_3);
                readFileByLine(items, T_BUFFER_3, fcin, rBuffer);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (rBuffer != null) {
                    rBuffer.clear();
                }
                if (fcin != null) {
                    try {
                        fcin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            LogManager.e(TAG, "loadTrace File cost(ms):" + (SystemClock.elapsedRealtime() - tmp) + " read result: " + items.size() + " capacity:" + maxSize);
        } else {
            items = new ArrayList<>();
        }
        return items;
    }

    /**
     * 首行为"屏幕大小|版本号"，之后每行一条轨迹，文件最后一个换行之后的内容记为时长
     */
    public void readFileByLine(List<TraceRecord> records, int bufSize, FileChannel fcin, ByteBuffer rBuffer) {
        try {
            final String enterStr = "\n";
            // The array must have the buffer's full capacity, since get(bs) copies the whole
            // buffer each pass and throws BufferUnderflowException if bs is longer than the
            // buffer; only the first rSize bytes are used.
            byte[] bs = new byte[bufSize];
            int index = 0;
            String version = "";
            String cmdLine;
            String rest = "";
            int endIndex;
            while (fcin.read(rBuffer) != -1) {
                // The buffer is cleared every pass, so position is the byte count of this read
                // alone.
                int rSize = rBuffer.position();
                rBuffer.rewind();
                rBuffer.get(bs);
                rBuffer.clear();

                // Decodes with the platform default charset.
                final String tmpStr = rest + new String(bs, 0, rSize);
                int fromIndex = 0;
                // With no newline in the chunk this is -1, so the whole text goes into rest, line
                // is empty and the chunk waits for the next read.
                final int lastIndex = tmpStr.lastIndexOf(enterStr);
                assert lastIndex > 0;
                // Text after the chunk's last newline is carried into the next chunk, so a line
                // that crosses a chunk boundary stays whole. After the last chunk it is the duration.
                cmdLine = tmpStr.substring(lastIndex + 1, tmpStr.length());
                // Overwritten on every chunk, so only the text after the file's last newline
                // remains; a file ending in a newline leaves an empty duration.
                duration = cmdLine;
                rest = cmdLine;

                // The cut keeps the final newline so the loop below finds the end of every line.
                final String line = tmpStr.substring(0, lastIndex + 1);
                while ((endIndex = line.indexOf(enterStr, fromIndex)) != -1) {
                    cmdLine = line.substring(fromIndex, endIndex);
                    // index counts lines across all chunks, so only the file's first line is
                    // treated as the header.
                    if (index++ == 0 && IGNORE_FIRST_LINE) {
                        if (StringUtils.isNullOrEmpty(cmdLine)) {
                            Log.e("TraceRecord", "file info error");
                            // Leaves only this chunk's lines; later chunks are still read, but
                            // with version empty their lines fail Integer.valueOf and are skipped.
                            break;
                        }
                        ArrayList<String> arys = StringUtils.split(cmdLine, "|", true);
                        try {
                            screenSize = arys.get(0);
                            version = arys.get(1);
                            traceVersion = Integer.valueOf(version);
                        } catch (IndexOutOfBoundsException | NumberFormatException e) {
                            Log.e("TraceRecord", "file info error");
                        }

                        Log.d(TAG, "screenSize=" + screenSize + ",version=" + version);
                    } else {
                        try {
                            // The header's version decides how TraceRecord reads the line; one
                            // line may yield several records, appended in order.
                            List<TraceRecord> record = TraceRecord.parseTraceItemWithTimeStamp(cmdLine, Integer.valueOf(version));
                            if( record !=null && !record.isEmpty()) {
                                records.addAll(record);
                            }else {
                                LogManager.e("parse failed.", cmdLine);
                            }
                        } catch (NumberFormatException e) {
                            //非数字格式直接忽略
                        }
                    }
                    // Moves past the newline to the start of the next line.
                    fromIndex = endIndex + 1;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

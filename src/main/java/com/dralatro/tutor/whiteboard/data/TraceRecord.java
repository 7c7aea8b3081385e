/*
 * Models one whiteboard event, such as a pen point, a page change, an image placement or a
 * command, and decodes batches of them from '&'-separated text items with '|'-separated fields in
 * versions 0, 1 and 2, or from a packed byte array. In version 2 text and in the byte form a
 * leading header supplies a trace number, pen width and color that every record of the batch
 * copies. The version 2 path decodes each item through the TranslateTracesHelper singleton,
 * reading its getters right after each decompress call, and checks trace numbers against the
 * static LAST_TRACES_NUM, so results depend on batches parsed before. In the text forms an item
 * that fails to parse is logged and skipped while the rest of the batch is kept.
 */
package com.dralatro.tutor.whiteboard.data;

import android.os.SystemClock;

import com.github.gallerio.libDroid.util.StringUtils;
import com.github.gallerio.log4android.LogManager;
import com.dralatro.tutor.helper.TranslateTracesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个手势的相关属性
 */
public class TraceRecord {

    static final String TAG = "TraceRecord";

    /**
     * The only version isSupportVer accepts and the default for parseTrace(String), though
     * parseItem also decodes versions 0 and 1.
     */
    public static final int TRACE_VERSION = 2;

    /**
     * Action codes; each decoder adds only the codes its switch names and drops items with any
     * other code, so version 2 never yields ACTION_IMAGE and the byte form yields only pen points
     * and screen operations.
     */
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;
    public static final int ACTION_MOVE = 2;
    public static final int ACTION_CANCEL = 3;
    public static final int ACTION_SCREEN_OP = 5;
    public static final int ACTION_DOUBLE_COMMAND = 7;
    public static final int ACTION_SINGLE_COMMAND = 8;
    public static final int ACTION_IMAGE = 9;

    /**
     * COMMAND_TYPE_SEND_LOG shares value 1 with COMMAND_TYPE_WRITE_SWITCH; parseItem tests for a
     * write switch only under ACTION_DOUBLE_COMMAND and for a pen change only under
     * ACTION_SINGLE_COMMAND.
     */
    public static final int COMMAND_TYPE_WRITE_SWITCH = 1;
    public static final int COMMAND_TYPE_PEN_CHANGE = 2;
    public static final int COMMAND_TYPE_SEND_LOG = 1;

    public static final String SEP_TRACE = "&";
    public static final String SEP_POINT = "|";

    /**
     * Trace number of the last pen point decoded from version 2 text; being static it carries over
     * between calls and is shared by every caller, so the continuity check in parseItem depends on
     * earlier batches.
     */
    public static int LAST_TRACES_NUM = 0;
    public static int PEN_COLOR = Integer.MIN_VALUE;
    public static float PEN_WIDTH = Float.MIN_VALUE;

    private String user = "";
    private long timestamp;
    private int offset;
    private int action;
    private int color;
    private float x;
    private float y;
    private float width;
    private float height;
    /**
     * Float.MIN_VALUE is the smallest positive float, not a negative value; it stays when no width
     * is parsed.
     */
    private float penWidth = Float.MIN_VALUE;
    private long eventTime;
    private float pressure;
    private List<ImageFeed> images = new ArrayList<ImageFeed>();
    private boolean enableWrite = false;
    /**
     * Stays -1 unless a version 2 or byte header sets it.
     */
    private int tracesNum = -1;
    private int commandType;
    /**
     * elapsedRealtime
     */
    public long lastCalcTime = SystemClock.elapsedRealtime();// 用来计算时间差的最后时间，可能为当前时间，也可能为其他时间

    public static boolean isSupportVer(int ver) {
        if (TRACE_VERSION == ver) {
            return true;
        }

        return false;
    }

    /**
     * Decodes version 2 text without reading a timestamp; field 0 of the header is still skipped.
     */
    public static List<TraceRecord> parseTrace(String strXY) {
        return parseTrace(strXY, TRACE_VERSION);
    }

    public static List<TraceRecord> parseTrace(String strXY, int ver) {
        return parseItem(strXY, false, ver);
    }

    /**
     * Bytes 4 to 7 hold the trace number and pen width, bytes 8 to 11 the color, and from byte 12
     * come 7-byte points; an exception stops decoding but keeps the points already added.
     */
    public static List<TraceRecord> parseTrace(byte[] arys) {
        List<TraceRecord> rlt = new ArrayList<>();
        TraceRecord t = null;
        int pointnum = 0;
        try {
            // Point count: 19 bytes or more give (length-12)/7, so 26 bytes give 2; exactly 14
            // bytes give one two-byte action word with no coordinates; 12, 13 and 15 to 18 bytes
            // give none.
            if (arys.length >= 19) {
                pointnum = (arys.length - 12) / 7;
            } else if (arys.length == 14) {
                pointnum = (arys.length - 12) / 2;
            }
            // Under 5 bytes returns null; 5 to 11 bytes fail on the header reads below, which is
            // caught, so an empty list comes back.
            if (arys.length < 5) {
                LogManager.e(TAG, "traces array is null!");
                return null;
            }
            // Big-endian int whose top 29 bits give the trace number and low 3 bits the pen width:
            // the 4-bit sign extension plus 8 for negatives equals time & 7, so 29 gives number 3
            // and width 5.
            int time = (arys[4] & 0xff) << 24 | (arys[5] & 0xff) << 16 | (arys[6] & 0xff) << 8 | (arys[7] & 0xff);
            int num = time >> 3;
            int penwidth = time << 28 >> 28;
            if(penwidth < 0){
                penwidth = penwidth + 8;
            }
            int color = (arys[8] & 0xff) << 24 | (arys[9] & 0xff) << 16 | (arys[10] & 0xff) << 8 | (arys[11] & 0xff);
            for (int i = 0; i < pointnum; i++) {
                t = new TraceRecord();
                t.setTracesNum(num);
                t.setPenWidth(penwidth);
                t.setColor(color);
                // Each point starts with a big-endian 16-bit word whose top 12 bits are the offset
                // and low 4 bits the sign-extended action, so 0x0032 gives offset 3 and
                // ACTION_MOVE.
                int traceAction = (arys[12 + i * 7] & 0xff) << 8 | (arys[12 + i * 7 + 1] & 0xff);
                t.setOffset(traceAction >> 4);
                t.setAction(traceAction << 28 >> 28);
                switch (t.getAction()) {
                    case ACTION_DOWN:
                    case ACTION_MOVE:
                    case ACTION_UP:
                    case ACTION_CANCEL:
                        // A 14-byte array has no coordinate bytes, so a pen action there is logged
                        // and dropped; only a screen operation can be kept.
                        if (arys.length < 15) {
                            LogManager.e(TAG, "unknow point ? :" +
                                    "whit|num:" + t.getTracesNum() +
                                    ",penWidth:" + t.getPenWidth() +
                                    ",color:" + t.getColor() +
                                    ",offset:" + t.getOffset() +
                                    ",action:" + t.getAction() +
                                    ",x:" + t.getX() +
                                    ",y:" + t.getY());
                            break;
                        }
                        // Five little-endian bytes from 14+i*7 form a 40-bit value: bits 19 to 37
                        // are x and bits 0 to 18 are y, each a signed 19-bit count of hundredths
                        // from -2621.44 to 2621.43; the top two bits are ignored.
                        long point = ((long) (arys[14 + i * 7] & 0xff)) | (((long) (arys[14 + i * 7 + 1] & 0xff)) << 8) | (((long) (arys[14 + i * 7 + 2] & 0xff)) << 16) | (((long) (arys[14 + i * 7 + 3] & 0xff)) << 24) | (((long) (arys[14 + i * 7 + 4] & 0xff)) << 32);
                        float x = ((point >> 19) << 45 >> 45) / 100f;
                        float y = ((point) << 45 >> 45) / 100f;
                        // Passing version 2 makes setX and setY parse the float's text back as a
                        // plain number.
                        t.setX(x + "", 2);
                        t.setY(y + "", 2);
                        rlt.add(t);
                        break;
                    case ACTION_SCREEN_OP:
                        rlt.add(t);
                        break;
                }
            }
        } catch (NumberFormatException e) {
            LogManager.e(TAG +
                    " SCR_OP parse failed.arr len:" + arys.length, e);
        } catch (IndexOutOfBoundsException e) {
            LogManager.e(TAG +
                    " SCR_OP parse failed.arr len:" + arys.length, e);
        }
        return rlt;
    }

    public static List<TraceRecord> parseTraceItemWithTimeStamp(String ss, int traceVer) {
        return parseItem(ss, true, traceVer);
    }

    /**
     * 将字符串转换成对象
     *
     * @param ss           字符串
     * @param hasTimeStamp 字符串是否带时间戳
     *
     * @return 对象
     */
    private static List<TraceRecord> parseItem(String ss, boolean hasTimeStamp, int traceVer) {
        // Null or empty text and an unsupported version both return null; a bad timestamp or bad
        // items give an empty or partial list instead.
        if (StringUtils.isNullOrEmpty(ss)) {
            return null;
        }
        List<TraceRecord> rlt = new ArrayList<>();

        ArrayList<String> ts = StringUtils.split(ss, SEP_TRACE, true);
        if (traceVer != 0 && traceVer != 1 && traceVer != 2) {
            LogManager.e(TAG, "can't support this trace version." + traceVer);
            return null;
        }
        long timeStamp = 0L;
        // In versions 0 and 1 with a timestamp, item 0 is either a screen operation with
        // timestamp, user and offset in its first fields, detected by '|5' and returned alone, or
        // a bare timestamp applied to every record, which the loop then skips as too short. If the
        // screen operation fails to parse it is logged and decoding goes on with timestamp 0.
        if (traceVer == 1 || traceVer == 0) {
            if (hasTimeStamp) {
                ArrayList<String> inner0 = StringUtils.split(ts.get(0), SEP_POINT, true);
                if (ts.get(0).contains(SEP_POINT + TraceRecord.ACTION_SCREEN_OP)) {

                    try {
                        TraceRecord t = new TraceRecord();
                        t.setTimestamp(Long.parseLong(inner0.get(0)));
                        t.setUser(inner0.get(1));
                        t.setAction(TraceRecord.ACTION_SCREEN_OP);
                        t.setOffset(Integer.parseInt(inner0.get(2)));
                        rlt.add(t);
                        return rlt;
                    } catch (NumberFormatException e) {
                        LogManager.e(TAG +
                                " SCR_OP parse failed." + ss, e);
                    } catch (IndexOutOfBoundsException e) {
                        LogManager.e(TAG +
                                " SCR_OP parse failed." + ss, e);
                    }
                } else {
                    try {
                        timeStamp = Long.parseLong(ts.get(0));
                    } catch (NumberFormatException e) {
                        LogManager.e(TAG, "not valid timestamp." + ss);
                        return rlt;
                    }
                }
            }
        }

        // Header values for version 2; numr stays -1 and color Integer.MAX_VALUE if the header
        // item fails. In versions 0 and 1 penWidth holds the last width read and is set on that
        // record alone.
        int numr = -1;
        float penWidth = Float.MIN_VALUE;
        int color = Integer.MAX_VALUE;


        // Each item has its own try, so a failing item is logged and the loop moves on to the
        // next.
        for (int i = 0; i < ts.size(); i++) {
            String s = ts.get(i);
            try {
                ArrayList<String> inner1 = StringUtils.split(s, SEP_POINT, true);
                int index = 0;
                switch (traceVer) {
                    // Versions 0 and 1 read user|offset|action, then for a pen point
                    // color|x|y|eventTime|pressure with an optional pen width, or for an image one
                    // image string per remaining field. In version 0,
                    // u1|3|2|255|10.5|20.0|1234|0.8 is a move on offset 3 at (10.5, 20.0); in
                    // version 1, x and y are value/size pairs.
                    case 0:
                    case 1:
                        if (inner1.size() < 3) {
                            continue;
                        }
                        TraceRecord t = new TraceRecord();
                        int indicator = 0;

                        t.setTimestamp(timeStamp);
                        t.setUser(inner1.get(indicator++));
                        t.setOffset(Integer.parseInt(inner1.get(indicator++)));
                        String action = inner1.get(indicator++);
                        t.setAction(Integer.parseInt(action));

                        switch (t.getAction()) {
                            case TraceRecord.ACTION_SCREEN_OP:
                                rlt.add(t);
                                break;
                            case TraceRecord.ACTION_DOWN:
                            case TraceRecord.ACTION_UP:
                            case TraceRecord.ACTION_MOVE:
                            case TraceRecord.ACTION_CANCEL:

                                t.setColor(Integer.parseInt(inner1.get(indicator++)));
                                t.setX(inner1.get(indicator++), traceVer);
                                t.setY(inner1.get(indicator++), traceVer);
                                t.setEventTime(Long.parseLong(inner1.get(indicator++)));
                                t.setPressure(Float.parseFloat(inner1.get(indicator++)));

                                if (indicator < inner1.size()) {
                                    penWidth = Float.parseFloat(inner1.get(indicator++));
                                    t.setPenWidth(penWidth);
                                }
                                rlt.add(t);
                                break;
                            case TraceRecord.ACTION_IMAGE:
                                String imageInfoStr;
                                ImageFeed imgInfo;
                                for (int ii = indicator, len = inner1.size(); ii < len; ii++) {
                                    imageInfoStr = inner1.get(ii);
                                    imgInfo = ImageFeed.parseImageInfo(imageInfoStr);
                                    if (null != imgInfo) {
                                        // Image strings that parseImageInfo rejects are skipped;
                                        // the record is still added, possibly with no images.
                                        t.addImage(imgInfo);
                                    }
                                }
                                rlt.add(t);
                                break;
                        }
                        break;
                    case 2:
                        // The first item is the header. Field 0 is the timestamp in a trace file and
                        // is skipped otherwise, then come the trace number, pen width and color,
                        // which apply to every record.
                        if (i == 0) {
                            if (hasTimeStamp) {
                                timeStamp = Long.parseLong(inner1.get(index));
                            }
                            index++;
                            // With several items the header stands alone; with a single item the
                            // header and the one event share it, so decoding goes on at the field
                            // after color.
                            if (ss.contains(SEP_TRACE)) {
                                // the first item only carries the header
                                numr = Integer.valueOf(inner1.get(index++));
                                LogManager.d(TAG, "num:" + numr);
                                penWidth = Float.valueOf(inner1.get(index++));
                                color = Integer.valueOf(inner1.get(index++));
                                continue;
                            } else {
                                numr = Integer.valueOf(inner1.get(index++));
                                LogManager.d(TAG, "num:" + numr);
                                penWidth = Float.valueOf(inner1.get(index++));
                                color = Integer.valueOf(inner1.get(index++));
                            }
                        }
                        // Decodes the packed item header in the shared helper; its getType,
                        // getPageOffset and getAction, read next, become user, offset and action.
                        TranslateTracesHelper.getInstance().DecompressHeader(Integer.valueOf(inner1.get(index++)));
                        t = new TraceRecord();
                        t.setTimestamp(timeStamp);
                        t.setUser(String.valueOf(TranslateTracesHelper.getInstance().getType()));
                        t.setOffset(TranslateTracesHelper.getInstance().getPageOffset());
                        t.setTracesNum(numr);
                        t.setColor(color);
                        t.setPenWidth(penWidth);
                        switch (TranslateTracesHelper.getInstance().getAction()) {
                            case TraceRecord.ACTION_DOWN:
                            case TraceRecord.ACTION_UP:
                            case TraceRecord.ACTION_MOVE:
                            case TraceRecord.ACTION_CANCEL:
                                // After the first pen point is added LAST_TRACES_NUM equals the
                                // batch number, so later points pass; a point that fails becomes
                                // DOWN if it is item 1, UP if it is the last item, and otherwise
                                // keeps its decoded action. Example: last number 4, batch 7, items
                                // header, A, B: A fails and becomes DOWN, then B passes and keeps
                                // its own action.
                                if (t.getTracesNum() - LAST_TRACES_NUM == 1
                                        || t.getTracesNum() == LAST_TRACES_NUM) {
                                    t.setAction(TranslateTracesHelper.getInstance().getAction());
                                } else {
                                    LogManager.d(TAG, "num is mix! traceRecord.getTracesNum() ==" + t.getTracesNum() + ",LAST_TRACES_NUM:" + LAST_TRACES_NUM);
                                    if (i == 1) {
                                        t.setAction(TraceRecord.ACTION_DOWN);
                                    } else if (i == ts.size() - 1) {
                                        t.setAction(TraceRecord.ACTION_UP);
                                    } else {
                                        t.setAction(TranslateTracesHelper.getInstance().getAction());
                                    }
                                }

                                // The packed coordinate is decoded by the helper, and its getX and
                                // getY go through text into setX and setY.
                                TranslateTracesHelper.getInstance().DecompressXY(Long.parseLong(inner1.get(index++)));
                                t.setX(TranslateTracesHelper.getInstance().getX() + "", traceVer);
                                t.setY(TranslateTracesHelper.getInstance().getY() + "", traceVer);
                                rlt.add(t);
                                // Updated only after a pen point is fully decoded, so an item that
                                // throws earlier leaves it unchanged.
                                LAST_TRACES_NUM = t.getTracesNum();
                                break;
                            case TraceRecord.ACTION_SCREEN_OP:
                                t.setAction(TranslateTracesHelper.getInstance().getAction());
                                rlt.add(t);
                                break;
                            // The field after the header is the command type; for a write switch
                            // the next field '0' enables writing and any other value disables it.
                            // The command type is stored for every command.
                            case TraceRecord.ACTION_DOUBLE_COMMAND:
                                int commandType = Integer.valueOf(inner1.get(index++));
                                t.setAction(TranslateTracesHelper.getInstance().getAction());
                                if (commandType == COMMAND_TYPE_WRITE_SWITCH) {
                                    t.setAction(TranslateTracesHelper.getInstance().getAction());
                                    if (inner1.get(index++).equals("0")) {
                                        t.setEnableWrite(true);
                                    } else {
                                        t.setEnableWrite(false);
                                    }
                                }
                                t.setCommandType(commandType);
                                rlt.add(t);
                                break;
                            // A pen change carries width then color, which replace the batch
                            // header values on this record only.
                            case TraceRecord.ACTION_SINGLE_COMMAND:
                                commandType = Integer.valueOf(inner1.get(index++));
                                t.setAction(TranslateTracesHelper.getInstance().getAction());
                                if (commandType == COMMAND_TYPE_PEN_CHANGE) {
                                    t.setAction(TranslateTracesHelper.getInstance().getAction());
                                    t.setPenWidth(Float.valueOf(inner1.get(index++)));
                                    t.setColor(Integer.valueOf(inner1.get(index++)));
                                }
                                t.setCommandType(commandType);
                                rlt.add(t);
                                break;
                        }
                        break;
                }
            } catch (NumberFormatException e) {
                LogManager.e(TAG + ss, e);
            } catch (IndexOutOfBoundsException e) {
                LogManager.e(TAG + ss, e);
            }
        }

        return rlt;
    }

    public float getPressure() {
        return pressure;
    }

    public void setPressure(float p) {
        pressure = p;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long time) {
        eventTime = time;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int OffSet) {
        offset = OffSet;
    }

    public boolean isScreenJump() {
        return getAction() == ACTION_SCREEN_OP;
    }

    public boolean isImageItem() {
        return getAction() == ACTION_IMAGE;
    }

    public List<ImageFeed> getImages() {
        return images;
    }

    public void setImages(List<ImageFeed> infos) {
        images = infos;
    }

    public void addImage(ImageFeed imgInfo) {
        if (null == images) {
            images = new ArrayList<ImageFeed>();
        }

        images.add(imgInfo);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long time) {
        this.timestamp = time;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int Action) {
        action = Action;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int Color) {
        color = Color;
    }

    public float getPenWidth() {
        return penWidth;
    }

    public void setPenWidth(float pw) {
        penWidth = pw;
    }

    /**
     * Versions 0 and 2 parse data as a plain float; version 1 expects value/size and also sets
     * width; any other version leaves x unchanged. A bad number throws NumberFormatException,
     * which parseItem catches.
     */
    public void setX(String data, int v) {
        switch (v) {
            case 0:
            case 2:
                x = Float.valueOf(data);
                break;
            case 1:
                parsePoint(data, true);
        }
    }

    public void setY(String data, int v) {
        switch (v) {
            case 0:
            case 2:
                y = Float.valueOf(data);
                break;
            case 1:
                parsePoint(data, false);
        }
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean isEnableWrite() {
        return enableWrite;
    }

    public void setEnableWrite(boolean enableWrite) {
        this.enableWrite = enableWrite;
    }

    public int getCommandType() {
        return commandType;
    }

    public void setCommandType(int commandType) {
        this.commandType = commandType;
    }

    /**
     * Hashes the same fields equals compares, accumulated as a float; the final cast clamps
     * results beyond int range to Integer.MAX_VALUE or Integer.MIN_VALUE.
     */
    @Override
    public int hashCode() {
        float hash = 1;
        hash = 17 * hash + (float) getOffset();
        hash = 31 * hash + (float) getAction();
        hash = 13 * hash + (float) getColor();
        hash = 29 * hash + (float) getImages().hashCode();
        hash = 23 * hash + getUser().hashCode();
        hash = 37 * hash + (float) getTimestamp();
        hash = 43 * hash + (float) getX();
        hash = 47 * hash + (float) getY();
        return (int) (hash);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }

        if (!(o instanceof TraceRecord)) {
            return false;
        }

        TraceRecord t = (TraceRecord) o;

        // Users match when both are null or both are equal.
        if ((t.getUser() == null && getUser() != null) ||
                (t.getUser() != null && getUser() == null) ||
                (getUser() != null && !getUser().equals(t.getUser()))) {
            return false;
        }

        // Floats use !=, so NaN never matches and 0.0 matches -0.0; pen width, trace number, event
        // time, pressure, size and command fields are not compared. On any difference it falls
        // back to the identity test of Object.
        if (t.getTimestamp() != getTimestamp()
                || t.getX() != getX()
                || t.getY() != getY()
                || t.getAction() != getAction()
                || getOffset() != t.getOffset()
                || t.getColor() != getColor()
                || !getImages().equals(t.getImages())) {
            return super.equals(o);
        }

        return true;
    }

    @Override
    public String toString() {
        // Images, pen width and trace number are not printed.
        return String.format("time=%d\t,user=%s\t,offset=%d\t,action=%d\t,color=%d\t,x=%f\t,y=%f",
                getTimestamp(), getUser(), getOffset(),
                getAction(), getColor(), getX(), getY());
    }

    /**
     * Only user text '0' counts as teacher; any other text, including version 2 type numbers other
     * than 0, counts as User.
     */
    public boolean isUser() {
        return UserType.ConvertType(getUser()) == UserType.User;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String USER) {
        user = USER;
    }

    public int getTracesNum() {
        return tracesNum;
    }

    public void setTracesNum(int tracesNum) {
        this.tracesNum = tracesNum;
    }

    /**
     * Splits on '/' and applies only exactly two parts; '120.5/800' with isPointX sets x 120.5 and
     * width 800, while text without '/' leaves the fields unchanged.
     */
    public void parsePoint(String str, boolean isPointX) {
        String[] temp = str.split("/");
        if (temp != null && temp.length == 2) {
            if (isPointX) {
                x = Float.valueOf(temp[0]);
                width = Float.valueOf(temp[1]);
            } else {
                y = Float.valueOf(temp[0]);
                height = Float.valueOf(temp[1]);
            }
        }
    }

}

/*
 * Turns whiteboard trace text into TraceRecord objects and defines value equality for them.
 * Records are separated by "&" and their fields by "|". The three public parse methods all pass to
 * parseItem, which, when asked for a timestamp, first reads a header chunk holding a shared
 * timestamp, a single screen-op record or a single enable-write record. Each remaining chunk
 * becomes one record: user, then offset or write flag, then action, then fields that depend on the
 * action, such as color, coordinates, timing, pressure and images. In version 1, coordinates
 * arrive as value/size pairs that parsePoint splits into a position and a width or height.
 */
package com.dralatro.tutor2.whiteboard.data;

import com.github.gallerio.libDroid.util.StringUtils;
import com.github.gallerio.log4android.LogManager;

import java.util.ArrayList;
import java.util.List;

public class TraceRecord {
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;
    public static final int ACTION_MOVE = 2;
    public static final int ACTION_CANCEL = 3;
    public static final int ACTION_SCREEN_OP = 5;
    public static final int ACTION_IMAGE = 9;
    public static final int ACTION_ENABLE_WRITE = 10;

    public static final String SEP_POINT = "|";
    public static final String SEP_TRACE = "&";

    public static final int TRACE_VERSION = 1;
    static final String TAG = "TraceRecord";

    private long timestamp;
    private String user = "";
    /**
     * Set from a chunk's second field, or from the third field of a screen-op header.
     */
    private int offset;

    private int action;
    private int color;
    private float x, y;
    private float width, height;
    private long eventTime;
    private float pressure;

    /**
     * Stays Float.MIN_VALUE, the smallest positive float, when a drawing chunk has no ninth field.
     */
    private float penWidth = Float.MIN_VALUE;

    private boolean enableWrite = false;

    /**
     * Only version 1 passes here, while parseItem accepts both 0 and 1.
     */
    public static boolean isSupportVer(int ver) {
        return (TRACE_VERSION == ver);
    }

    public static List<TraceRecord> parseTrace(String strXY) {
        return parseTrace(strXY, TRACE_VERSION);
    }

    public static List<TraceRecord> parseTrace(String strXY, int traceVersion) {
        return parseItem(strXY, false, traceVersion);
    }

    public static List<TraceRecord> parseTraceItemWithTimeStamp(String strXY, int traceVersion) {
        return parseItem(strXY, true, traceVersion);
    }

    /**
     * Returns null for null or empty input and for versions other than 0 and 1. Otherwise it
     * returns a list that may be empty, in input order; chunks that are too short, fail to parse
     * or carry an unlisted action are left out.
     */
    private static List<TraceRecord> parseItem(String strXY, boolean hasTimeStamp, int version) {
        List<TraceRecord> traceRecords = null;

        if (StringUtils.isNullOrEmpty(strXY)) {
            return traceRecords;
        }

        if (version != 0 && version != 1) {
            LogManager.e(TAG, "can't support this trace version." + version);
            return traceRecords;
        }

        traceRecords = new ArrayList<TraceRecord>();

        ArrayList<String> traces = StringUtils.split(strXY, SEP_TRACE, true);

        int startTraceNode = 0;
        long nTimeStamp = 0;

        if (hasTimeStamp) {
            // With a timestamp header, a first chunk containing "|5" after its user field is read
            // as one screen-op record, timestamp|user|offset, and the rest is ignored. If that parse
            // fails, it is logged and the loop below runs with timestamp 0.
            String header = traces.get(0);
            // userEnd is the second "|", so the search starts after the user field. For "12|0|3|5"
            // the tail "|3|5" matches, giving timestamp 12, user "0" and offset 3. With no second
            // "|", userEnd is -1 and the whole header is searched.
            int userEnd = header.indexOf(SEP_POINT, header.indexOf(SEP_POINT) + 1);
            if (header.substring(Math.max(userEnd, 0)).contains(SEP_POINT + TraceRecord.ACTION_SCREEN_OP)) {
                //parse screen jump trace item
                try {
                    ArrayList<String> splits2 = StringUtils.split(traces.get(0), SEP_POINT, true);
                    TraceRecord trace = new TraceRecord();

                    trace.setTimestamp(Long.parseLong(splits2.get(0)));
                    trace.setUser(splits2.get(1));

                    trace.setAction(TraceRecord.ACTION_SCREEN_OP);
                    trace.setOffset(Integer.parseInt(splits2.get(2)));
                    traceRecords.add(trace);
                    return traceRecords;
                } catch (NumberFormatException e) {
                    LogManager.e("TraceRecord SCR_OP parse failed." + strXY, e);
                } catch (IndexOutOfBoundsException e) {
                    LogManager.e("TraceRecord SCR_OP parse failed." + strXY, e);
                }

            } else if (traces.get(0).contains(SEP_POINT + TraceRecord.ACTION_ENABLE_WRITE)) {
                //parse enable remote handwrite trace item
                try {
                    ArrayList<String> splits2 = StringUtils.split(traces.get(0), SEP_POINT, true);
                    TraceRecord trace = new TraceRecord();

                    trace.setTimestamp(Long.parseLong(splits2.get(0)));
                    trace.setUser(splits2.get(1));

                    trace.setAction(TraceRecord.ACTION_ENABLE_WRITE);
                    // Boolean.parseBoolean gives true only for "true" in any case; any other text
                    // gives false rather than an error.
                    trace.setEnableWrite(Boolean.parseBoolean(splits2.get(2)));

                    traceRecords.add(trace);
                    return traceRecords;

                } catch (NumberFormatException e) {
                    LogManager.e("TraceRecord ENABLE_WRITE parse failed." + strXY, e);
                } catch (IndexOutOfBoundsException e) {
                    LogManager.e("TraceRecord ENABLE_WRITE parse failed." + strXY, e);
                }

            } else {
                try {
                    // A header that is neither special form must be a bare number; otherwise an
                    // empty list, not null, is returned.
                    nTimeStamp = Long.parseLong(traces.get(0));
                } catch (NumberFormatException e) {
                    LogManager.e(TAG, "not valid timestamp." + strXY);
                    return traceRecords;
                }
            }
        }

        // startTraceNode stays 0, so the loop revisits the header chunk; a bare timestamp splits
        // into one field and is dropped by the size check.
        for (int i = startTraceNode; i < traces.size(); i++) {

            try {

                ArrayList<String> splits2 = StringUtils.split(traces.get(i), SEP_POINT, true);

                if (splits2.size() < 3) {
                    continue;
                }

                // Each record gets the header timestamp, or 0 when there was none.
                TraceRecord trace = new TraceRecord();
                trace.setTimestamp(nTimeStamp);
                int position = 0;
                trace.setUser(splits2.get(position++));

                // in enable-write items the second field holds the write flag instead of the offset
                if (!splits2.get(2).equals(String.valueOf(TraceRecord.ACTION_ENABLE_WRITE))) {
                    trace.setOffset(Integer.parseInt(splits2.get(position++)));
                } else {
                    trace.setEnableWrite(Boolean.parseBoolean(splits2.get(position++)));
                }

                String mode = splits2.get(position++);

                trace.setAction(Integer.parseInt(mode));

                // A drawing chunk reads user|offset|action|color|x|y|eventTime|pressure with an
                // optional pen width. In version 1, "0|2|2|255|12.5/800|30/600|99|0.5" gives
                // offset 2, action MOVE, x 12.5, width 800, y 30 and height 600, and leaves the
                // pen width at Float.MIN_VALUE. Actions not listed, such as 4, match no case, so
                // the record is not added.
                switch (trace.getAction()) {
                    case TraceRecord.ACTION_DOWN:
                    case TraceRecord.ACTION_UP:
                    case TraceRecord.ACTION_CANCEL:
                    case TraceRecord.ACTION_MOVE:
                        trace.setColor(Integer.parseInt(splits2.get(position++)));
                        trace.setX(splits2.get(position++), version);
                        trace.setY(splits2.get(position++), version);
                        trace.setEventTime(Long.parseLong(splits2.get(position++)));
                        trace.setPressure(Float.parseFloat(splits2.get(position++)));
                        // A pen width is read only when a ninth field remains.
                        if(position<= splits2.size()-1){
                            trace.setPenWidth(Float.parseFloat(splits2.get(position++)));
                        }
                        traceRecords.add(trace);
                        break;
                    // Enable-write and screen-op chunks keep only user, offset or flag, and
                    // action; any further fields are ignored.
                    case TraceRecord.ACTION_ENABLE_WRITE:
                        traceRecords.add(trace);
                        break;
                    case TraceRecord.ACTION_SCREEN_OP:
                        traceRecords.add(trace);
                        break;
                    // Every field after the action is tried as an ImageFeed string such as
                    // "a.png*1*2*0". Fields that fail to parse are skipped, and the record is
                    // added even if no image was kept.
                    case ACTION_IMAGE:
                        int len = splits2.size();
                        for (int j = position; j < len; j++) {
                            String imageStr = splits2.get(j);
                            ImageFeed imgInfo = ImageFeed.parseImageInfo(imageStr);
                            if (imgInfo != null) {
                                trace.addImage(imgInfo);
                            }
                        }

                        traceRecords.add(trace);
                        break;
                }

            } catch (NumberFormatException e) {
                LogManager.e(TAG + strXY, e);
            } catch (IndexOutOfBoundsException e) {
                LogManager.e(TAG + strXY, e);
            }
        }

        return traceRecords;
    }

    public float getPressure() {
        return pressure;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public boolean isScreenJump() {
        return getAction() == ACTION_SCREEN_OP;
    }

    public boolean isImageItem() {
        return getAction() == ACTION_IMAGE;
    }

    // Begin Image Feed section
    private List<ImageFeed> images = new ArrayList<ImageFeed>();

    public List<ImageFeed> getImages() {
        return images;
    }

    public void setImages(List<ImageFeed> imgInfos) {
        this.images = imgInfos;
    }

    /**
     * Recreates the list if setImages left it null, so adding still works afterwards.
     */
    public void addImage(ImageFeed imgInfo) {
        if (images == null) {
            images = new ArrayList<ImageFeed>();
        }
        images.add(imgInfo);
    }

    // End Image Feed section

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getPenWidth() {
        return penWidth;
    }

    public void setPenWidth(float penWidth) {
        this.penWidth = penWidth;
    }

    /**
     * Version 0 takes a plain float, version 1 a value/size pair through parsePoint, and any other
     * version leaves x as it was. A malformed number throws NumberFormatException, which parseItem
     * catches.
     */
    public void setX(String x, int version) {
        if (version == 0) {
            this.x = Float.valueOf(x);
        } else if (version == 1) {
            parsePoint(x, true);
        }
    }

    public void setY(String y, int version) {
        if (version == 0) {
            this.y = Float.valueOf(y);
        } else if (version == 1) {
            parsePoint(y, false);
        }
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth(){
        return width;
    }

    public float getHeight(){
        return height;
    }

    public boolean isEnableWrite() {
        return enableWrite;
    }

    public void setEnableWrite(boolean enableWrite) {
        this.enableWrite = enableWrite;
    }

    @Override
    public int hashCode() {
        // Built from the fields equals compares, accumulated as a float and truncated to int at
        // the end.
        float hashCode = 1;
        hashCode = hashCode * 17 + this.getOffset();
        hashCode = hashCode * 31 + this.getAction();
        hashCode = hashCode * 13 + this.getColor();
        // Uses images, so it must be non-null when hashing; user counts only by null-ness, as in equals.
        hashCode = hashCode * 29 + this.getImages().hashCode();
        hashCode = hashCode * 23 + (this.getUser() == null ? 0 : 1);
        hashCode = hashCode * 37 + this.getTimestamp();
        hashCode = hashCode * 43 + this.getX();
        return (int) (hashCode * 47 + this.getY());
    }

    @Override
    public boolean equals(Object obj) {
        boolean isSame = true;
        if (this != obj) {
            if (obj == null) {
                isSame = false;
            } else if (!(obj instanceof TraceRecord)) {
                isSame = false;
            } else {

                TraceRecord t = (TraceRecord) obj;

                // Only whether user is null matters here, so records from two different non-null
                // users can still be equal.
                if ((t.getUser() == null && getUser() != null)
                        || t.getUser() != null && getUser() == null) {
                    isSame = false;
                } else if (t.getTimestamp() != getTimestamp() || t.getX() != getX()
                        || t.getY() != getY() || t.getAction() != getAction()
                        || this.getOffset() != t.getOffset()
                        || t.getColor() != this.getColor()
                        || !this.getImages().equals(t.getImages())) {
                    // Object.equals compares identity, and this != obj holds here, so this yields
                    // false.
                    isSame = super.equals(obj);
                }
            }
        }
        return isSame;
    }

    @Override
    public String toString() {
        return String.format("time=%d\t,user=%s\t,offset=%d\t,action=%d\t,color=%d\t,x=%f\t,y=%f",
                getTimestamp(), getUser(), getOffset(), getAction(), getColor(),
                getX(), getY());
    }

    public boolean isUser() {
        // Only a user field of "0" counts as a teacher; null or any other value counts as a user.
        return UserType.ConvertType(getUser()) == UserType.User;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void parsePoint(String str,boolean isPointX) {
        // Needs exactly two parts around "/", or nothing changes; "12.5/800" with isPointX true
        // sets x to 12.5 and width to 800.
        String[] temp = str.split("/");
        if(temp == null || temp.length != 2){
            return;
        }
        if (isPointX) {
            this.x = Float.valueOf(temp[0]);
            this.width = Float.valueOf(temp[1]);
        } else {
            this.y = Float.valueOf(temp[0]);
            this.height = Float.valueOf(temp[1]);
        }
    }
}

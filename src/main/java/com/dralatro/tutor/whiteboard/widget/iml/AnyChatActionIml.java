/*
 * Turns pen events, page jumps, pen changes, image inserts and write-enable toggles into
 * pipe-separated text commands and hands them to a SendMessage callback. Point events are queued
 * in records and joined into one message, either when the queue overflows or when bufferSender
 * runs on the Handler. send re-posts bufferSender 150 ms later when it finds nothing to send or
 * after it sends, so flushing repeats while a Handler is set. The other commands call send first,
 * so queued points go out ahead of them. The trace version picks the text format: 0 sends ratios,
 * 1 sends fractions as text, and 2 uses TranslateTracesHelper's compressed header and prefixes
 * each point batch with a counter, pen width and color.
 */
package com.dralatro.tutor.whiteboard.widget.iml;

import android.os.Handler;

import com.github.gallerio.libDroid.util.StringUtils;
import com.github.gallerio.log4android.LogManager;
import com.dralatro.eden.writePlate.feeds.WritePoint;
import com.dralatro.tutor.helper.TranslateTracesHelper;
import com.dralatro.tutor.whiteboard.core.PageManager;
import com.dralatro.tutor.whiteboard.data.UserType;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class AnyChatActionIml extends
        AbsRunTimeAction {
    private final String TAG = "RunTimeActionListenerIml";

    /**
     * addPoint flushes when the queue already holds more than five entries, so a batch sent on
     * overflow carries six points.
     */
    static final int MAX_RECORDS = 5;
    /**
     * Lock for records; it is held while adding and while joining and clearing.
     */
    final Object recordsLocker = new Object();
    List<String> records = new LinkedList<>();

    private SendMessage sendMessage;

    /**
     * Posted on the Handler by startAutoSend to flush queued points.
     */
    Runnable bufferSender = new Runnable() {
        @Override
        public void run() {
            send();
        }
    };

    private PageManager sm;

    public AnyChatActionIml setScreenManager(PageManager sm) {
        this.sm = sm;
        return this;
    }
    private int nAnyChatUserID;

    public int getAnyChatUserID() {
        return nAnyChatUserID;
    }

    private String strOrderID;

    public String getStrOrderID() {
        return strOrderID;
    }

    public AnyChatActionIml setAnyChatUserID(int nAnyChatUserID) {
        this.nAnyChatUserID = nAnyChatUserID;
        return this;
    }

    public AnyChatActionIml setStrOrderID(String strOrderID) {
        this.strOrderID = strOrderID;
        return this;
    }

    private boolean canSend() {
        return sendMessage != null;
    }

    @Override
    public AnyChatActionIml setUserType(UserType userType) {
        super.setUserType(userType);
        return this;
    }

    @Override
    public AnyChatActionIml setHandler(Handler mHandler) {
        super.setHandler(mHandler);
        return this;
    }

    @Override
    public void start() {
        // The first flush runs at once; finding nothing queued, it starts the 150 ms cycle.
        startAutoSend(0);
    }


    @Override
    public void sendImageBuffer(Object picName, Object width, Object height) {
        // isPoint is cleared before flushing. send marks its own point batch, so only the image
        // command gets no count prefix.
        isPoint = false;
        if (!canSend())
            return;
        send();

        if (picName == null)
            picName = "";

        // Fields are pen width, color, page offset percent, command 9, width, height and picture
        // name; width and color come from the last version 2 point.
        String strXY = penWidth + "|" + color + "|"
                + sm.getOffsetPercent() + "|9|"
                + width + "|" + height + "|" + picName;
        sendMessage.sendImage(strXY);
    }

    @Override
    public void sendImageBuffer(String picName, float worldWidth, float worldHeight, int offset, int type) {
        isPoint = false;
        if (!canSend() || sm == null)
            return;

        send();

        if (picName == null)
            picName = "";

        String strXY = penWidth + "|" + color + "|"
                + sm.getOffsetPercent() + "|9|"
                + worldWidth + "|" + worldHeight + "|"
                + offset + "|" + type + "|"
                + picName;   //世界坐标系下
        // Counts the image in the same sequence that numbers version 2 point batches.
        tracesNum ++;
        sendMessage.sendImage(strXY);
    }

    @Override
    public void sendSCRJump(int offset) {
        isPoint = false;
        send();
        String strXY = null;
        // Versions 0 and 1 send a plain header with command 5, while version 2 uses the compressed
        // header.
        if (userTraceVersion == 0
                || userTraceVersion == 1) {
            strXY = "|" + strUserType + "|" + offset + "|5";
        } else if (userTraceVersion == 2) {
            strXY = TranslateTracesHelper.CompressHeader(Integer.valueOf(strUserType),
                    offset, 5) + "";
        }
        anyChatSend(strXY);
    }


    /**
     * 发送 禁用写 的指令
     * @param isEnable
     */
    @Override
    public void sendEnableWrite(boolean isEnable) {
        isPoint = false;
        if (sm == null)
            return;
        send();
        // Command 7 with one argument: 0 when writing is enabled, 1 when it is disabled.
        String strCmd = TranslateTracesHelper.CompressHeader(Integer.valueOf(strUserType),
                sm.getOffsetPercent(),7 ) + "|";
        strCmd += 1 + "|" + (isEnable ? 0 : 1);
        anyChatSend(strCmd);
    }

    @Override
    public void sendPenChange(float width, int color) {
        isPoint = false;
        send();
        String strXY = null;
        // Only version 2 has a pen-change command (8, with two arguments); for other versions this
        // method only flushes.
        if (userTraceVersion == 2) {
            if(sm==null)
                return;
            strXY = TranslateTracesHelper.CompressHeader(Integer.valueOf(strUserType),
                    sm.getOffsetPercent(),8) + "|2|" + width+"|"+color;

        }
        if (strXY != null)
            anyChatSend(strXY);
    }

    @Override
    public void recycle() {
        // The timer is stopped and the Handler dropped before the last flush, so send finds no
        // Handler to re-post on and the cycle ends.
        stopAutoSend();
        setHandler(null);
        send();
    }

    /**
     * 0 down 1 move 2 up
     */
    @Override
    public void onAction(WritePoint hp) {
        if(sm==null||hp==null)
            return;
        String strWidth  = null;
        String strHeight = null;
        // Marks point mode so that messages sent straight from here get the version 2 count
        // prefix.
        isPoint = true;
        int mYOffsetPos = sm.getOffsetPercent();
        // Version 0 sends x and y as decimal ratios of the sub-page size and version 1 as
        // "x/width" text; version 2 computes its own values below.
        if (userTraceVersion == 0) {
            strWidth = String.valueOf(hp.x/sm.getSubWidth());
            strHeight = String.valueOf(hp.y/sm.getActualSubHeight());
        } else if (userTraceVersion == 1) {
            strWidth = hp.x+"/"+sm.getSubWidth();
            strHeight = hp.y+"/"+sm.getActualSubHeight();
        } else if (userTraceVersion == -1) {
            LogManager.e(TAG, "traceVersion is illegal!");
            return;
        }
        // Runs after the version check, so a -1 version returns before the repeat filter is
        // updated.
        if (ignoreEvent(mYOffsetPos, hp.action, hp.color, hp.x, hp.y, hp.pressure)) {
            return;
        }

        String strXY = null;
        if (userTraceVersion == 0
                || userTraceVersion == 1) {
            strXY = "&" + actionToSend2Server(mYOffsetPos, hp.action, hp.color,
                    strWidth, strHeight, hp.time, hp.pressure, hp.penWidth);
        } else if (userTraceVersion == 2) {
            // Remembered for the batch prefix and for image commands.
            color = hp.color;
            penWidth = hp.penWidth;
            strXY = "&"+TranslateTracesHelper.GetTracesCompressStr(Integer.valueOf(strUserType), mYOffsetPos, hp.action,
                    hp.x/sm.getScaleWidth(), hp.y/sm.getScaleHeight());
        }

        // With a Handler, points are batched; without one, each point is sent alone.
        if (getHandler() != null)
            addPoint(strXY);
        else
            anyChatSend(strXY);
    }

    @Override
    public void onScroll(float offset) {

    }

    @Override
    public void onScrollFinish() {
        sendSCRJump(sm.getOffsetPercent());
    }

    /*
     *         strUserType, nYOffsetPos, action,
     *                 strWidth, strHeight, time
     **/
    private String actionToSend2Server(int yOffsetPos, int action, int color, String x, String y, final long time, float pressure, float penWidth) {
        // Field order: user type, offset percent, action, color, x, y, time, pressure, pen width.
        return strUserType + "|"
                + Integer.toString(yOffsetPos) + "|"
                + Integer.toString(action) + "|"
                + Integer.toString(color) + "|"
                + x + "|" + y + "|" + Long.toString(time)
                + "|" + Float.toString(pressure) + "|" + penWidth;
    }

    boolean isPoint = false;

    int color = 0;
    float penWidth = 2;
    void addPoint(String xy) {
        if (StringUtils.isNullOrEmpty(xy))
            return;
        // Flushes before adding, so the new point starts the next batch.
        if (records.size() > MAX_RECORDS) {
            send();
        }

        synchronized (recordsLocker) {
            records.add(xy);
        }
    }


    int tracesNum = 0;

    void send() {
        if (!canSend() || records.isEmpty()) {
            startAutoSend();
            return;
        }
        synchronized (recordsLocker) {
            String traces = StringUtils.combine(records, "");
            records.clear();
            // A joined string of one character or less holds no point data, so nothing is sent.
            if(traces.length() <= "&".length() )
                return;
            // Forces the count prefix for the batch, then restores the caller's flag, so a flush
            // called from a command method leaves isPoint false for that command.
            boolean wasPoint = isPoint;
            isPoint = true;
            anyChatSend(traces);
            isPoint = wasPoint;
        }
        startAutoSend();
    }

    void stopAutoSend() {
        if (getHandler() != null)
            getHandler().removeCallbacks(bufferSender);
    }

    void startAutoSend() {
        startAutoSend(150);
    }

    void startAutoSend(long time) {
        if (getHandler() != null) {
            // Removing first keeps at most one flush pending.
            getHandler().removeCallbacks(bufferSender);
            getHandler().postDelayed(bufferSender, time);
        }
    }

    void anyChatSend(String traces) {
        send2User(traces);
    }

    private void send2User(String traces){
        if (userTraceVersion == 2) {
            if(isPoint) {
                // Version 2 point messages carry a running count, pen width and color ahead of the
                // joined points; count 3, width 2.0 and color 0 give "3|2.0|0&..." and the count
                // becomes 4.
                traces = tracesNum+"|"+penWidth+"|"+color + traces;
                tracesNum++;
            }
            try {
                TranslateTracesHelper.Zip(traces);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            try {
                TranslateTracesHelper.Zip(traces);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        {
            sendMessage.send(traces);
        }
    }


    /**
     * Stays -1 until setUserTraceVersion is called; onAction drops points while it is -1.
     */
    private int userTraceVersion = -1;
    /** 是否为第一条指令 */
    private boolean isFirstCommand = true;

    public void setUserTraceVersion(int traceVersion) {
        this.userTraceVersion = traceVersion;
    }

    public void setIsFirstCommand(boolean isFirstCommand) {
        this.isFirstCommand = isFirstCommand;
    }

    public void setSendMessage(SendMessage sendMessage) {
        this.sendMessage = sendMessage;
    }

    /**
     * Lets the count sequence continue from a given value.
     */
    public AnyChatActionIml setTracesNum(int tracesNum) {
        this.tracesNum = tracesNum;
        return this;
    }

    /**
     * Receives outgoing text: send takes traces and commands, and sendImage takes image commands.
     */
    public interface SendMessage {
        void send(String msg);
        void sendImage(String msg);
    }
}

/*
 * Turns write points into '|'-separated text records and sends them as UTF-8 bytes through
 * AnyChatCoreSDK.TransBuffer to one user ID. With a Handler set, records collect in a list. The
 * list is flushed by bufferSender, which reschedules itself every 150 ms after each flush, or when
 * it grows past MAX_RECORDS. Without a Handler each record goes out immediately. Scroll-jump,
 * enable and image messages flush the buffer first, so the receiver sees them after the strokes
 * that came before. start begins the timer, and recycle stops it and flushes the rest.
 */
package com.dralatro.tutor2.whiteboard.widget.iml;

import android.os.Handler;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.github.gallerio.libDroid.util.StringUtils;
import com.github.gallerio.log4android.LogManager;
import com.dralatro.eden.writePlate.feeds.WritePoint;
import com.dralatro.tutor2.whiteboard.core.PageManager;
import com.dralatro.tutor2.whiteboard.data.UserType;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

/**
 * 使用 AnyChatSDK 实现的视频聊天中的发送接收数据的实现类
 * <p>
 * 包含操作:<br/>
 * <ol>
 * <li>笔迹书写</li>
 * <li>滚动位置跳转</li>
 * <li>写板使能与重置写板</li>
 * </ol>
 * <p>
 * 以及:<br/>直接传送图像数据
 */

public class AnyChatActionIml extends AbsRunTimeAction {

    /**
     * addPoint flushes once the list holds more than 10 entries, that is, when the 12th record is
     * about to be added.
     */
    static final int MAX_RECORDS = 10;
    static final long DEFAULT_AUTO_SEND_DELAY = 150L;

    /**
     * Lock taken around adding to and draining records, which the Handler thread and the caller's
     * thread can reach together.
     */
    final Object recordsLocker = new Object();
    private final String TAG = "RunTimeActionListenerIml";
    private AnyChatCoreSDK anyChat;
    private int nAnyChatUserID;
    private PageManager sm;
    private String strOrderID;
    List<String> records = new LinkedList<>();
    /**
     * Runs on the Handler's thread. send reposts this runnable, which keeps the flush loop going.
     */
    Runnable bufferSender = new Runnable() {
        @Override
        public void run() {
            send();
        }
    };
    /**
     * Stays -1 until setUserTraceVersion is called, and onAction drops every point while it is -1.
     */
    private int userTraceVersion = -1;


    public AnyChatActionIml() {}

    public AnyChatCoreSDK getAnyChat() {
        return anyChat;
    }

    public AnyChatActionIml setAnyChat(AnyChatCoreSDK anyChat) {
        this.anyChat = anyChat;
        return this;
    }

    public AnyChatActionIml setScreenManager(PageManager screenManager) {
        this.sm = screenManager;
        return this;
    }

    public int getAnyChatUserID() {
        return nAnyChatUserID;
    }

    public AnyChatActionIml setAnyChatUserID(int anyChatUserID) {
        nAnyChatUserID = anyChatUserID;
        return this;
    }

    public String getStrOrderID() {
        return strOrderID;
    }

    public AnyChatActionIml setStrOrderID(String strOrderID) {
        this.strOrderID = strOrderID;
        return this;
    }

    /**
     * 是否可进行发送
     *
     * @return flag
     */
    private boolean canSend() {
        return anyChat != null;
    }

    @Override
    public AnyChatActionIml setUserType(UserType userType) {
        super.setUserType(userType);
        return this;
    }

    @Override
    public AnyChatActionIml setHandler(Handler handler) {
        super.setHandler(handler);
        return this;
    }

    @Override
    public void start() {
        // A zero delay makes the first flush run at once, and each flush then schedules the next
        // after 150 ms.
        startAutoSend(0);
    }

    @Override
    public void sendImageBuffer(Object actionType, Object wp, Object lp) {
        if (canSend()) {
            //立刻发送之前的缓存数据
            send();
            //发送
            if (actionType == null) {
                actionType = "";
            }
            // Layout is "9|wp|lp|type", built from each object's string form. A null type becomes
            // an empty field.
            String strXY = "9|" + wp + "|" + lp + "|" + actionType;
            send2User(strXY);
        }
    }

    @Override
    public void sendSCRJump(int current) {
        send();
        // Jump message with the user type and the scroll offset, ending in code 5.
        String strXY = "|" + strUserType + "|" + current + "|5";
        anyChatSend(strXY);
    }

    /**
     * 发送写板的使能和重置状态的数据
     */
    @Override
    public void sendEnableWrite(boolean enable) {
        //立刻发送之前的缓存数据
        send();
        //发送
        String strXY = "|" + strUserType + "|" + enable + "|10";
        // Enable message with the flag written as "true" or "false", ending in code 10.
        anyChatSend(strXY);
    }

    /**
     * 停止自动发送消息的功能, 用于子线程自动发送消息的方式
     */
    @Override
    public void recycle() {
        // The Handler is cleared before the last send, so the startAutoSend inside send finds no
        // Handler and does not restart the timer.
        stopAutoSend();
        setHandler(null);
        send();
    }

    @Override
    public void onAction(WritePoint wp) {
        if (sm == null || wp == null) {
            return;
        }

        String dstAxisPosX = null, dstAxisPosY = null;
        int mYOffsetPos = sm.getOffsetPercent();        // 滚动轴位置
        if (userTraceVersion == 0) {
            // Version 0 sends positions as ratios of the sub-page width and actual height, and
            // version 1 sends the raw value and the size joined by '/'.
            dstAxisPosX = String.valueOf(wp.x / sm.getSubWidth());  // 比例值， x方的
            dstAxisPosY = String.valueOf(wp.y / sm.getActualSubHeight());  // 比例值， y方的
        } else if (userTraceVersion == 1) {
            dstAxisPosX = wp.x + "/" + sm.getSubWidth();  // 数据， x方的
            dstAxisPosY = wp.y + "/" + sm.getActualSubHeight();  // 数据， y方的
        } else if (userTraceVersion == -1) {
            LogManager.e(TAG, "traceVersion is illegal!");
            return;
        }

        //忽略连续的相同的数据
        if (ignoreEvent(mYOffsetPos, wp.action, wp.color, dstAxisPosX, dstAxisPosY, wp.pressure)) {
            return;
        }

        // The leading '&' separates records once send joins them with no separator.
        String strXY = "&" + actionToSend2Server(mYOffsetPos, wp.action, wp.color, dstAxisPosX, dstAxisPosY, wp.time, wp.pressure, wp.penWidth);

        // A Handler means batching through the buffer. Without one the record goes out now.
        if (getHandler() != null) {
            addPoint(strXY);
        } else {
            //发送
            anyChatSend(strXY);
        }
    }

    @Override
    public void onScroll(float distance) {
    }

    @Override
    public void onScrollFinish() {
        // Intermediate scrolling is ignored, and only the final offset is sent, as a jump.
        sendSCRJump(sm.getOffsetPercent());
    }

    /**
     * 将绘制的信息, 打包成可发送的数据
     *
     * @param yOffsetPos           Y方向的滚动轴位置
     * @param action             点的操作 ( 笔/橡皮擦/恢复 )
     * @param color              点的颜色
     * @param dstAxisPosX        写板的 dstAxisPosX位置数据
     * @param dstAxisPosY        写板的 dstAxisPosY位置数据
     * @param time               数据的产生时间
     * @param pressure           压力
     * @return 打包后的数据
     */
    private String actionToSend2Server(int yOffsetPos, int action, int color, String dstAxisPosX, String dstAxisPosY, long time, float pressure, float penWidth) {
        // Field order: userType|offset|action|color|x|y|time|pressure|penWidth.
        return strUserType + "|" + Integer.toString(yOffsetPos) + "|" + Integer.toString(action) + "|" + Integer.toString(color) + "|" + dstAxisPosX + "|" + dstAxisPosY + "|" + Long.toString(time) + "|" + Float.toString(pressure) + "|" + penWidth;
    }

    void addPoint(String point) {

        if (!StringUtils.isNullOrEmpty(point)) {
            // The flush comes before the add, so the new point starts the next batch.
            if (records.size() > MAX_RECORDS) {
                send();
            }

            synchronized (recordsLocker) {
                records.add(point);
            }
        }

    }

    void send() {
        if (canSend() && !records.isEmpty()) {
            synchronized (recordsLocker) {
                String data = StringUtils.combine(records, "");
                records.clear();
                // The list is already cleared here, so joined data of at most one character, such
                // as a lone "&", is thrown away.
                if (data.length() <= "&".length()) {
                    return;
                }
                anyChatSend(data);
            }

        }

        // Reschedules even when nothing was sent, which keeps the periodic flush running while a
        // Handler is set.
        startAutoSend();
    }

    void stopAutoSend() {
        if (getHandler() != null) {
            getHandler().removeCallbacks(bufferSender);
        }
    }

    void startAutoSend() {
        startAutoSend(DEFAULT_AUTO_SEND_DELAY);
    }

    void startAutoSend(long delay) {
        if (getHandler() != null) {
            // Removing first leaves at most one pending bufferSender.
            getHandler().removeCallbacks(bufferSender);
            getHandler().postDelayed(bufferSender, delay);
        }
    }

    void anyChatSend(String msg) {
        if (anyChat != null && !StringUtils.isNullOrEmpty(msg)) {
            send2User(msg);
        }
    }

    private void send2User(String msg) {
        try {
            // The length passed is the UTF-8 byte count, which can differ from the string's
            // character count.
            byte[] bytes = msg.getBytes("UTF-8");
            anyChat.TransBuffer(nAnyChatUserID, bytes, bytes.length);
        } catch (UnsupportedEncodingException e) {
            LogManager.e(TAG, e);
        }
    }

    private void send2Server(String msg) {
        try {
            // Prefixes the order ID and addresses user ID 0 instead of nAnyChatUserID.
            msg = strOrderID + "|" + msg;
            byte[] bytes = msg.getBytes("UTF-8");
            anyChat.TransBuffer(0, bytes, bytes.length);
        } catch (UnsupportedEncodingException e) {
            LogManager.e(TAG, e);
        }
    }

    public void setUserTraceVersion(int traceVersion) {
        // Must be 0 or 1 before onAction sends anything.
        this.userTraceVersion = traceVersion;
    }
}

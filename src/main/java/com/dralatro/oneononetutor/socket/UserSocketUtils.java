/*
 * Drives the user side of the tutoring socket protocol through one shared instance that registers
 * a reply processor for each request type it sends. Each public request method first checks its
 * preconditions. It then builds a packet whose fields start at byte 13 and are separated by byte
 * 124, the ASCII '|'. Finally it sends the packet with writeAndWait and reads the returned
 * processor's data. Login state lives in strUserID, the inherited isLogined and isLogging.
 * setUserID must precede log2Server, and reLogin and sendHeartbeat consult these flags so that
 * they stay idle while a login is in flight or no valid user is set.
 */
package com.dralatro.oneononetutor.socket;

import android.text.TextUtils;

import com.github.gallerio.libDroid.util.StringUtils;
import com.github.gallerio.log4android.LogManager;
import com.dralatro.common.Configuration;
import com.dralatro.common.Constant;
import com.dralatro.tutor.socket.BaseSocketManager;
import com.dralatro.tutor.socket.dataProcess.BaseProcessor;
import com.dralatro.tutor.socket.dataProcess.ProcessorType;
import com.dralatro.tutor.socket.dataProcess.SimpleProcessListener;

public class UserSocketUtils extends BaseSocketManager {

    final static String TAG = "UserSocketUtils";
    /**
     * A user ID of 13 zeros that getOnlineTeachers sends when no user is set. reLogin never logs
     * in with this value.
     */
    public final static String NOT_LOGIN_GET_TEACHER_ID = "0000000000000";

    /**
     * 如果是用户终端，第13-26位就是用户ID
     * 它的位数是13
     */
    String strUserID;
    /**
     * True only while log2Server waits for the login reply. sendHeartbeat and reLogin skip their
     * work while it is set.
     */
    boolean isLogging;

    static {
        // The static initializer creates the instance up front and stores it in the inherited
        // instance field that getInstance reads back.
        instance = new UserSocketUtils();
    }

    /**
     * Takes the server and port from Configuration and registers one processor for each request
     * type sent below. Each request passes the same type value to writeAndWait.
     */
    public UserSocketUtils() {
        strUserID = "";
        isLogging = false;
        setServer(Configuration.getSocketServer());
        setPort(Configuration.getUSocketPort());
        addProcessor(new LoginProcessor());
        addProcessor(new OnlineTeacherProcessor());
        addProcessor(new ConnectProcessor());
        addProcessor(new ConfirmConnectProcessor());
        addProcessor(new ReserveProcessor());
        addProcessor(new CancelReserveProcessor());
        addProcessor(new LogoutProcessor());
        addProcessor(new HeartbeatProcessor());
        addProcessor(new UserCloseChatProcessor());

        // Replaces the default listener. Results of the ReservePushReceiver type stop here with no
        // further handling, while every other result goes on to the default onProcessFinished.
        setProcessListener(new SimpleProcessListener(){
            @Override
            public void onProcessFinished(long timeUsed, boolean isWriteSuccessful, BaseProcessor processor) {
                if (processor != null && processor.getType() == ProcessorType.ReservePushReceiver) {
                    if (isWriteSuccessful && processor.getData() != null) {
                    }
                } else {
                    super.onProcessFinished(timeUsed, isWriteSuccessful, processor);
                }
            }
        });
    }

    /**
     * The cast holds because the static initializer stored a UserSocketUtils.
     */
    public static synchronized UserSocketUtils getInstance() {
        return (UserSocketUtils) BaseSocketManager.getInstance();
    }

    /**
     * Sends a heartbeat only when a user is logged in, no login is in progress and the user ID is
     * non-empty. It returns the server's Boolean answer, or false if no processor comes back. When
     * the heartbeat is skipped, the method returns true.
     */
    @Override
    public boolean sendHeartbeat() {
        boolean tmp = true;

        if (!isLogging && isLogined && !StringUtils.isNullOrEmpty(strUserID)) {
            byte[] bNewInfo = getBytes(13, ProcessorType.UserHeartbeat.getValue());
            // The 13-byte user ID fills bytes 13 to 25. An ID shorter than 13 bytes makes
            // System.arraycopy throw IndexOutOfBoundsException.
            System.arraycopy(strUserID.getBytes(), 0, bNewInfo, 13, 13);
            BaseProcessor processor = writeAndWait(bNewInfo, ProcessorType.UserHeartbeat.getValue());
            tmp = processor != null ? (boolean)processor.getData() : false;
        }
        return tmp;
    }

    /**
     * Logs in again only for a valid user ID other than the zero placeholder, and only when that
     * user is neither logged in nor mid-login. The outcome is stored in isLogined.
     */
    @Override
    protected void reLogin() {
        if (!NOT_LOGIN_GET_TEACHER_ID.equals(strUserID)
                && Configuration.isValidUserID(strUserID)
                && !isLogging
                && !isLogined) {
            isLogined = log2Server();
            com.github.gallerio.log4android.LogManager.i(TAG, "socket re-login user..." + strUserID + "|isLogined=" + isLogined);
        }
    }

    /**
     * Logs out before the base teardown, because logOut sends only while the reading thread runs
     * and the socket is open.
     */
    @Override
    public void destroy() {
        logOut();
        super.destroy();
    }

    public String getUserID() {
        return strUserID;
    }

    /**
     * Accepts only valid IDs, and an unchanged ID does nothing. Switching IDs first logs the old
     * one out if it is logged in and valid. It then clears isLogined so that the next log2Server
     * or reLogin signs in the new ID.
     */
    public void setUserID(String strUserID) {
        if (Configuration.isValidUserID(strUserID)) {
            if (!this.strUserID.equals(strUserID)) {
                if (isLogined) {
                    if (Configuration.isValidUserID(this.strUserID)) {
                        logOut();
                    }
                }
                this.strUserID = strUserID;
                isLogined = false;
            }
        }
    }

    /**
     * Sends a blocking login for strUserID and returns the server's verdict, which also becomes
     * isLogined. It returns false without sending when the ID is invalid, the reading thread is
     * stopped, or the socket is missing or closed.
     */
    public boolean log2Server() {
        boolean res;
        if (!Configuration.isValidUserID(strUserID)) {
            res = false;
        } else if (!isRunning) {
            com.github.gallerio.log4android.LogManager.e(TAG, "call log2Server but reading thread not running.");
            res = false;
        } else if (socket == null || socket.isClosed()) {
            com.github.gallerio.log4android.LogManager.e(TAG, "call log2Server but socket closed or not created");
            res = false;
        } else {
            // Raised for the whole round trip so that the heartbeat and re-login paths stay out of
            // the way.
            isLogging = true;
            // 1.用户登录
            byte[] bNewInfo = getBytes(13, ProcessorType.UserLogIn.getValue());
            System.arraycopy(strUserID.getBytes(), 0, bNewInfo, 13, 13);
            BaseProcessor processor = writeAndWait(bNewInfo, ProcessorType.UserLogIn.getValue());
            if (processor != null) {
                // LoginProcessor stores a Boolean on every path, so this cast yields true only for
                // the exact connected reply.
                isLogined = (boolean)processor.getData();
            } else {
                isLogined = false;
            }
            isLogging = false;
            res = isLogined;
        }

        return res;
    }

    /**
     * Sends a logout under the same checks as log2Server. Only a true reply clears strUserID and
     * isLogined, so a rejected logout leaves the session as it was.
     */
    public boolean logOut() {
        boolean res;
        if (!Configuration.isValidUserID(strUserID)) {
            res = false;
        } else if (!isRunning) {
            com.github.gallerio.log4android.LogManager.e(TAG, "call logOut but reading thread not running any more.");
            res = false;
        } else if (socket == null || socket.isClosed()) {
            com.github.gallerio.log4android.LogManager.e(TAG, "call logOut but socket closed or not created.");
            res = false;
        } else {
            byte[] bNewInfo = getBytes(13, ProcessorType.UserLogOut.getValue());
            System.arraycopy(strUserID.getBytes(), 0, bNewInfo, 13, 13);
            BaseProcessor processor = writeAndWait(bNewInfo, ProcessorType.UserLogOut.getValue());

            // A missing processor returns false at once and skips the log line below.
            if (processor == null) return false;
            if ((boolean)processor.getData()) {
                isLogined = false;
                strUserID = "";
            }
            com.github.gallerio.log4android.LogManager.i(TAG, "user logout..." + processor.getData());
            res = (boolean)processor.getData();

        }
        return res;
    }

    /**
     * Closes a chat by order ID, with the 18-byte ID filling bytes 13 to 30. It returns the reply
     * Boolean, or false for an invalid ID, an unfinished init or no processor.
     */
    @Override
    public boolean sendCloseChat(String orderID) {
        boolean res = false;
        if (!Configuration.isValidOrderId(orderID)) {
            com.github.gallerio.log4android.LogManager.e(TAG, "parameters invalid.orderId :" + orderID);
        } else if (!isInitSuccess()) {
            com.github.gallerio.log4android.LogManager.e(TAG, "call sendCloseChat but not init success.");
        } else {
            byte[] bNewInfo = getBytes(18, ProcessorType.UserCloseChat.getValue());
            System.arraycopy(orderID.getBytes(), 0, bNewInfo, 13, 18);

            BaseProcessor processor = writeAndWait(bNewInfo, ProcessorType.UserCloseChat.getValue());
            res = processor != null ? (boolean)processor.getData() : false;
        }
        return res;
    }

    /**
     *
     * @param teacherID 13位
     * @return
     *  1	已经预约过
     *  0	预约成功
     *  -1	预约异常
     */
    public int reserve(String teacherID) {
        // Starts at -1 so that every early exit and a missing processor report the error code.
        int res = -1;

        if (!Configuration.isValidTeacherID(teacherID)) {
            com.github.gallerio.log4android.LogManager.e(TAG, "call reserve, teacherId invalid." + teacherID);
        } else if (!isWorking()) {
            com.github.gallerio.log4android.LogManager.e(TAG, "call reserve but not working." + strUserID + "|" + teacherID);
        } else {
            ProcessorType type = ProcessorType.UserReserve;
            byte[] bNewInfo = getBytes(27, type.getValue());

            // The user ID goes at bytes 13-25, a '|' at 26 and the teacher ID at 27-39. That makes
            // 27 field bytes, the length passed to getBytes.
            System.arraycopy(strUserID.getBytes(), 0, bNewInfo, 13, 13);
            bNewInfo[26] = 124;
            System.arraycopy(teacherID.getBytes(), 0, bNewInfo, 26 + 1, 13);

            BaseProcessor processor = writeAndWait(bNewInfo, type.getValue());

            if (processor != null) {
                com.github.gallerio.log4android.LogManager.e(TAG, "reserve teacher [0-success]=" + processor.getData() + " teacherId=" + teacherID);
                // ReserveProcessor stores an Integer on every path, so the unboxing yields 0, 1 or
                // -1 as listed above.
                res = (int) processor.getData();
            } else {
                com.github.gallerio.log4android.LogManager.e(TAG, "reserve teacher failed.");
            }
        }
        return res;
    }

    /**
     * Cancels a reservation using the same user|teacher layout as reserve but the cancel type. It
     * returns true only for the cancel success reply, and false for a bad ID, when not working, or
     * when no processor comes back.
     */
    public boolean cancelReserve(String teacherId) {
        boolean res = false;

        if (!Configuration.isValidTeacherID(teacherId)) {
            com.github.gallerio.log4android.LogManager.e(TAG, "call cancelReserve, teacherId invalid." + teacherId);
        } else if (!isWorking()) {
            com.github.gallerio.log4android.LogManager.e(TAG, "call cancelReserve but not working." + strUserID + "|" + teacherId);
        } else {
            ProcessorType type = ProcessorType.UserCancelReserve;
            byte[] bNewInfo = getBytes(27, type.getValue());

            System.arraycopy(strUserID.getBytes(), 0, bNewInfo, 13, 13);
            bNewInfo[26] = 124;
            System.arraycopy(teacherId.getBytes(), 0, bNewInfo, 26 + 1, 13);

            BaseProcessor processor = writeAndWait(bNewInfo, type.getValue());

            if (processor != null) {
                com.github.gallerio.log4android.LogManager.e(TAG, "cancelReserve " + processor.getData());
                res = (boolean) processor.getData();
            } else {
                com.github.gallerio.log4android.LogManager.e(TAG, "cancelReserve failed.");
            }
        }
        return res;
    }

    /**
     * Asks for the online teachers of one grade. It returns null when a check fails or no
     * processor comes back, and otherwise the text of the processor's data.
     */
    public String getOnlineTeachers(String strGrade, int sign) {
        String res = null;

        if (!Configuration.isValidGrade(strGrade)) {
            com.github.gallerio.log4android.LogManager.e(TAG, "parameters invalid. grade:" + strGrade);
        } else {
            String userId = strUserID;
            // With no user set, the zero placeholder stands in and the isWorking check is skipped,
            // so the query can go out before any login. A non-empty ID must be valid and the
            // manager must be working.
            if (TextUtils.isEmpty(userId)) {
                userId = NOT_LOGIN_GET_TEACHER_ID;
            } else if (!Configuration.isValidUserID(strUserID)) {
                com.github.gallerio.log4android.LogManager.e(TAG, "parameters invalid." + strUserID);
                return res;
            } else if (!isWorking()) {
                com.github.gallerio.log4android.LogManager.e(TAG, "call getOnlineTeachers but not working." + strUserID + "|" + strGrade);
                return res;
            }
            // Both branches still need a successful init before sending.
            if (!isInitSuccess()) {
                com.github.gallerio.log4android.LogManager.e(TAG, "call getOnlineTeachers but not init success.");
                return res;
            }
            // The packet has 17 field bytes: the user ID at 13-25, a '|' at 26, one grade byte at
            // 27, a '|' at 28 and one sign byte at 29. Only the first byte of strGrade and of the
            // sign's text is sent, so for example sign 1 becomes the byte '1'.
            byte[] bNewInfo = getBytes(17, ProcessorType.UserGetTeacher.getValue());
            System.arraycopy(userId.getBytes(), 0, bNewInfo, 13, 13);
            bNewInfo[26] = 124;
            System.arraycopy(strGrade.getBytes(), 0, bNewInfo, 26 + 1, 1);
            bNewInfo[28] = 124;
            System.arraycopy(String.valueOf(sign).getBytes(), 0, bNewInfo, 28 + 1, 1);

            BaseProcessor processor = writeAndWait(bNewInfo, ProcessorType.UserGetTeacher.getValue());
            // A rejected query leaves data as an empty string, so the result is then an empty
            // string rather than null.
            res = processor != null ? String.valueOf(processor.getData()) : null;
        }

        return res;
    }

    /**
     * Starts a class with a teacher and returns the connect reply text. It returns null when the
     * manager isn't working, the socket is closed, either ID is invalid or no processor comes
     * back. recordFlag and netType must be non-null, because their lengths size the packet.
     */
    public String sendConnectTeacher(String strTeacherID, int sign, String recordFlag, String netType) {// 启动课堂
        String res = null;
        if (!isWorking()) {
            com.github.gallerio.log4android.LogManager.e(TAG, "call sendConnectTeacher but not working.");
        } else if (socket == null || socket.isClosed()
                || !Configuration.isValidUserID(strUserID)
                || !Configuration.isValidTeacherID(strTeacherID)
                ) {
            com.github.gallerio.log4android.LogManager.e(TAG, "socket closed can't sendConnectTeacher."
                    + strUserID + "|" + strTeacherID + "|" + sign);
        } else {
            String screenStr = Constant.getScreenStr();
            // Zero-pads sign to nine characters, so 5 becomes 000000005. The comma flag also
            // inserts the locale's grouping separators for values of 1000 and up.
            String send = String.format("%1$,09d", sign);

            int len = 28 + 1 + screenStr.length() + 1 + send.length() + 1 + recordFlag.length() + 1 + netType.length();
            byte[] bNewInfo = getBytes(len, ProcessorType.Connect.getValue());

            // The fixed fields come first: the user ID at 13-25, a '|' at 26, the teacher ID at
            // 27-39 and a '|' at 40. The variable fields start at 41, each at the previous field's
            // end plus one '|'. For example, a 9-character screenStr takes 41-49, puts its '|' at
            // 50 and places send at 51-59.
            System.arraycopy(strUserID.getBytes(), 0, bNewInfo, 13, 13);
            bNewInfo[26] = 124;
            System.arraycopy(strTeacherID.getBytes(), 0, bNewInfo, 26 + 1, 13);
            bNewInfo[40] = 124;
            System.arraycopy(screenStr.getBytes(), 0, bNewInfo, 40 + 1, screenStr.length());
            bNewInfo[40 + 1 + screenStr.length()] = 124;
            System.arraycopy(send.getBytes(), 0, bNewInfo, 40 + 1 + screenStr.length() + 1, send.length());
            bNewInfo[40 + 1 + screenStr.length() + 1 + send.length()] = 124;
            System.arraycopy(recordFlag.getBytes(), 0, bNewInfo, 40 + 1 + screenStr.length() + 1 + send.length() + 1, recordFlag.length());
            bNewInfo[40 + 1 + screenStr.length() + 1 + send.length() + 1 + recordFlag.length()] = 124;
            System.arraycopy(netType.getBytes(), 0, bNewInfo, 40 + 1 + screenStr.length() + 1 + send.length() + 1 + recordFlag.length() + 1, netType.length());

            BaseProcessor processor = writeAndWait(bNewInfo, ProcessorType.Connect.getValue());
            if (processor != null) {
                res = String.valueOf(processor.getData());
            }
        }
        return res;
    }

    /**
     * Confirms a class by its 18-byte order ID, placed at bytes 13-30. It returns true only for
     * the exact connected reply, and false for an invalid ID, when not working, or when no
     * processor comes back.
     */
    public boolean sendConfirmConnect(String strOrderID) {// 确认课堂
        boolean res = false;
        if (!isWorking() || !Configuration.isValidOrderId(strOrderID)) {
            com.github.gallerio.log4android.LogManager.e(TAG, "can't sendConfirmConnect because not working." + strOrderID);
        } else {
            byte[] bNewInfo = getBytes(18, ProcessorType.UserConfirmConnect.getValue());
            System.arraycopy(strOrderID.getBytes(), 0, bNewInfo, 13, 18);

            BaseProcessor processor = writeAndWait(bNewInfo, ProcessorType.UserConfirmConnect.getValue());

            if (processor != null) {
                // Reads the Boolean through its text rather than a cast, so data must be non-null,
                // and ConfirmConnectProcessor sets it on every path.
                res = Boolean.valueOf(processor.getData().toString());
            }
        }
        return res;
    }
}

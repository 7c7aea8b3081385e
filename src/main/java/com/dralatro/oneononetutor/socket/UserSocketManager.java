/*
 * Runs the student side of the tutoring socket as a single instance built on BaseSocketManager.
 * The constructor takes the server address and port from ServerAddressFactory, then registers the
 * message processors and a SimpleProcessListener. Each request method builds a frame with
 * SocketUtils and sends it with writeAndWait, keyed by the ProcessorType value it waits for. It
 * then turns the returned processor's data into a String or boolean. Every request method except
 * sendHeartbeat and sendForwardMsg checks isInitSuccess() first and returns null when the
 * connection is not set up.
 */
package com.dralatro.oneononetutor.socket;

import android.util.Log;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;

import com.github.gallerio.libDroid.util.StringUtils;
import com.github.gallerio.log4android.LogManager;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.oneononetutor.Utils;
import com.dralatro.oneononetutor.socket.studentProcess.AllTeacherProcess;
import com.dralatro.oneononetutor.socket.studentProcess.AnsAccepted;
import com.dralatro.oneononetutor.socket.studentProcess.AnsNewReply;
import com.dralatro.oneononetutor.socket.studentProcess.CancelReservationProcess;
import com.dralatro.oneononetutor.socket.studentProcess.GetCoinProcess;
import com.dralatro.oneononetutor.socket.studentProcess.HeartBeatProcess;
import com.dralatro.oneononetutor.socket.studentProcess.NotifyInform;
import com.dralatro.oneononetutor.socket.studentProcess.NotifyMute;
import com.dralatro.oneononetutor.socket.studentProcess.NotifyNewEvent;
import com.dralatro.oneononetutor.socket.studentProcess.NotifyReported;
import com.dralatro.oneononetutor.socket.studentProcess.NotifyRewardAdopt;
import com.dralatro.oneononetutor.socket.studentProcess.NotifyRewardAnswer;
import com.dralatro.oneononetutor.socket.studentProcess.NotifyRewardQuestion;
import com.dralatro.oneononetutor.socket.studentProcess.NotifyRewardUpdate;
import com.dralatro.oneononetutor.socket.studentProcess.OnlineTeacherProcess;
import com.dralatro.oneononetutor.socket.studentProcess.QuestionClosely;
import com.dralatro.oneononetutor.socket.studentProcess.StudentCallProcess;
import com.dralatro.oneononetutor.socket.studentProcess.StudentCancelReservationProcess;
import com.dralatro.oneononetutor.socket.studentProcess.StudentNotAcceptReservatioinProcess;
import com.dralatro.oneononetutor.socket.studentProcess.StudentReservationProcess;
import com.dralatro.oneononetutor.socket.studentProcess.TeacherNotificationAnswerProcess;
import com.dralatro.oneononetutor.socket.studentProcess.TeacherNotificationProcess;
import com.dralatro.oneononetutor.socket.studentProcess.TeacherOffProcess;
import com.dralatro.oneononetutor.socket.studentProcess.TeacherVideoProcess;
import com.dralatro.oneononetutor.socket.studentProcess.TutorStatusProcess;
import com.dralatro.oneononetutor.socket.studentProcess.WonderVersionProcess;
import com.dralatro.tutor.socket.BaseProcessor;
import com.dralatro.tutor.socket.BaseSocketManager;
import com.dralatro.tutor.socket.ForwardMsgProcessor;
import com.dralatro.tutor.socket.ProcessorType;
import com.dralatro.tutor.socket.SimpleProcessListener;

import java.util.ArrayList;

public class UserSocketManager extends BaseSocketManager {

    private static final String TAG = "UserSocketManager";

    static {
        // Fills the instance field that BaseSocketManager.getInstance() returns, when this class
        // is initialised. Calling getInstance below triggers that initialisation first, so its
        // cast always sees a UserSocketManager.
        instance = new UserSocketManager();
    }

    /**
     * Private so that the static block creates the only instance.
     */
    private UserSocketManager() {
        setServer(ServerAddressFactory.getBuilder().getSocketServer());
        Log.i(TAG, "port:" + ServerAddressFactory.getBuilder().getSocketPort());
        setPort(ServerAddressFactory.getBuilder().getSocketPort());

        // 对processor进行绑定
        addProcessor(new HeartBeatProcess());
        // Registers the processors for incoming messages, including ForwardMsgProcessor from the
        // shared socket package. Later calls pass several processors to one addProcessor call.
        addProcessor(new AllTeacherProcess());
        addProcessor(new OnlineTeacherProcess());
        addProcessor(new StudentCallProcess());
        addProcessor(new ForwardMsgProcessor());
        addProcessor(new GetCoinProcess());
        addProcessor(new TutorStatusProcess());
        addProcessor(new StudentReservationProcess());
        addProcessor(new StudentCancelReservationProcess());
        addProcessor(new TeacherNotificationProcess());
        addProcessor(new WonderVersionProcess());
        addProcessor(new TeacherNotificationAnswerProcess());
        addProcessor(new CancelReservationProcess());
        addProcessor(new StudentNotAcceptReservatioinProcess());
        addProcessor(new TeacherOffProcess());
        addProcessor(new TeacherVideoProcess());
        addProcessor(new AnsNewReply(), new AnsAccepted());
        addProcessor(new NotifyNewEvent(), new NotifyInform(), new NotifyMute(), new NotifyReported());
        addProcessor(new NotifyRewardQuestion(), new NotifyRewardAnswer(), new NotifyRewardAdopt(), new NotifyRewardUpdate());
        addProcessor(new QuestionClosely());

        // Added after all processors; SimpleProcessListener is the only listener registered here.
        addProcessListener(new SimpleProcessListener());
    }

    public synchronized static UserSocketManager getInstance() {
        // The cast relies on the static block having stored a UserSocketManager as the shared
        // instance.
        return (UserSocketManager) BaseSocketManager.getInstance();
    }

    /**
     * 心跳测试
     */
    @Override
    public boolean sendHeartbeat() {
        // Waits for the StudentHeartBeat reply. A null result from writeAndWait counts as a failed
        // heartbeat.
        BaseProcessor baseProcessor = writeAndWait(SocketUtils.getSocketParams(ProcessorType.StudentHeartBeat.getValue()),
                ProcessorType.StudentHeartBeat.getValue());
        if (baseProcessor == null) {
            return false;
        }
        try {
            // Data that is not a Boolean throws ClassCastException, and null data throws
            // NullPointerException on unboxing. Both are caught below and reported as false.
            return (Boolean) baseProcessor.getData();
        } catch (Exception e) {
            LogManager.e("UserSocketManager -- heartBeat", e);
            return false;
        }
    }

    /**
     * 请求所有导师
     */
    public String getAllTeachers() {
        String result = null;
        if (isInitSuccess()) {
            BaseProcessor baseProcessor = writeAndWait(SocketUtils.getSocketParams(ProcessorType.GetAllTeachers.getValue()), ProcessorType.GetAllTeachers.getValue());
            if (baseProcessor != null) {
                // If the processor's data is null, String.valueOf returns the text "null" rather
                // than null. Callers therefore get null only when the socket is not initialised or
                // no processor came back.
                result = String.valueOf(baseProcessor.getData());
            }
            return result;
        }
        return null;
    }

    /**
     * 请求所有在线导师
     */
    public String getOnlineTeachers() {
        String result = null;
        if (isInitSuccess()) {
            BaseProcessor baseProcessor = writeAndWait(SocketUtils.getSocketParams(ProcessorType.GetOnlineTeachers.getValue()), ProcessorType.GetOnlineTeachers.getValue());
            if (baseProcessor != null) {
                result = String.valueOf(baseProcessor.getData());
            }
            return result;
        }
        return null;
    }

    /**
     * 向服务器请求用户金币
     */
    public String getCoin() {
        String result = null;
        if (isInitSuccess()) {
            // pkg is a fixed package string, and it reaches the server only while a user is logged
            // in, because getSocketParams adds it inside the login check.
            BaseProcessor baseProcessor = writeAndWait(
                    SocketUtils.getSocketParams(ProcessorType.StudentGetCoin.getValue(),
                            "cn.dorvemex.android.fullMark.Client"), ProcessorType.StudentGetCoin.getValue());
            if (baseProcessor != null) {
                result = String.valueOf(baseProcessor.getData());
            }
            return result;
        }
        return null;
    }

    /**
     * 学生呼叫请求
     */
    public String studentCallRequest(String TeacherId) {
        String result = null;
        if (isInitSuccess()) {
            // The request's cmd is the literal "102" set in getCallPrams, while the reply is
            // awaited under ProcessorType.StudentCall.getValue().
            BaseProcessor baseProcessor = writeAndWait(
                    SocketUtils.getCallPrams(
                            PersonalCenterHelper.getUserid(), TeacherId),
                    ProcessorType.StudentCall.getValue());
            if (baseProcessor != null) {
                result = String.valueOf(baseProcessor.getData());
            }
            return result;
        }
        return null;
    }

    /**
     * 学生预约请求
     */
    public String studentReservation(String teacherid) {
        String result = null;
        if (isInitSuccess()) {
            // Reservation frames always carry uid and token, since getReservationPrams does not
            // check the login state.
            BaseProcessor baseProcessor = writeAndWait(SocketUtils
                    .getReservationPrams(
                            ProcessorType.Reservation.getValue(),
                            "cn.dorvemex.android.fullMark.Client",
                            teacherid), ProcessorType.Reservation.getValue());
            if (baseProcessor != null) {
                result = String.valueOf(baseProcessor.getData());
            }
            return result;
        }
        return null;
    }

    /**
     * 学生取消预约请求
     */
    public String studentCancelReservation() {
        String result = null;
        if (isInitSuccess()) {
            BaseProcessor baseProcessor = writeAndWait(SocketUtils
                    .getCancelReservationPrams(
                            ProcessorType.StudentCancelReservation.getValue(),
                            "cn.dorvemex.android.fullMark.Client"), ProcessorType.StudentCancelReservation.getValue());
            if (baseProcessor != null) {
                result = String.valueOf(baseProcessor.getData());
            }
            return result;
        }
        return null;
    }

    /**
     * 向服务器请求最精彩版本
     */
    public String getWonderVersion() {
        if (isInitSuccess()) {
            BaseProcessor baseProcessor = writeAndWait(
                    SocketUtils.getWonderfulParams(ProcessorType.WonderFulVersion.getValue()),
                    ProcessorType.WonderFulVersion.getValue());
            if (baseProcessor != null) {
                // Returns the data text directly, so as in the other getters, null data comes back
                // as "null".
                return String.valueOf(baseProcessor.getData());
            }
            return null;
        }
        return null;
    }

    /**
     * 学生不接受预约请求
     */
    public String studentNotAcceptReservation(String bespeakId) {
        String result = null;
        if (isInitSuccess()) {
            // bespeakId is always sent; uid, token and pkg are sent only when a user is logged in.
            BaseProcessor baseProcessor = writeAndWait(
                    SocketUtils.getStudentNotAcceptReservationParams(ProcessorType.StudentNotAcceptReservation.getValue(),
                            "cn.dorvemex.android.fullMark.Client", bespeakId),
                    ProcessorType.StudentNotAcceptReservation.getValue());
            if (baseProcessor != null) {
                result = String.valueOf(baseProcessor.getData());
            }
            return result;
        }
        return null;
    }

    /**
     * 向服务器请求转发画板信息
     */
    public boolean sendForwardMsg(String identifier, int imgIndex,
                                  String teacherId, String target) {
        // Parses target as a '|'-separated list of at least nine fields: thickness, color, offer,
        // action, x, y, image id, offer type, info. These are packed into a 20-byte block plus the
        // info bytes and sent wrapped as a 'z' frame addressed to teacherId. Only missing fields
        // are caught and reported as false; a non-numeric field throws NumberFormatException out
        // of this method.
        ArrayList<String> traces;
        int thick;
        int color;
        int offer;
        int action;
        int offerX;
        int offerY;
        int imageid;
        int offerType;
        String info;
        try {
            traces = StringUtils.split(target, "|", true);
            thick = (int) Float.parseFloat(traces.get(0));//厚度
            color = Integer.parseInt(traces.get(1));//颜色
            offer = Integer.parseInt(traces.get(2));
            action = Integer.parseInt(traces.get(3));
            // x and y are scaled by 100 and truncated, so 0.5 becomes 50 and 0.257 becomes 25.
            offerX = (int) (Float.valueOf(traces.get(4)) * 100);
            offerY = (int) (Float.valueOf(traces.get(5)) * 100);
            imageid = Integer.valueOf(traces.get(6));
            offerType = Integer.valueOf(traces.get(7));
            info = traces.get(8);
        } catch (IndexOutOfBoundsException e) {
            LogManager.e(TAG, "send image info to teacher error:IndexOutOfBoundsException");
            return false;
        }
        for (int i = 0; i < traces.size(); i++) {
            LogManager.e(TAG, traces.get(i));
        }

        // The 20 fixed bytes are 4 for the identifier, 4 for the index, 4 for the color, 2 for
        // offer and action, and 6 for the coordinate; info follows from offset 20.
        byte[] imgByte = new byte[info.getBytes().length + 20];

        // identifier must encode to at least 4 bytes, or arraycopy throws outside the try block.
        // Only its first 4 bytes are sent.
        System.arraycopy(identifier.getBytes(), 0, imgByte, 0, 4);//操作标识
        // thick occupies the low 3 bits and stays separate from imgIndex only while it is below 8.
        // For example, imgIndex 2 and thick 5 give 16 + 5 = 21.
        int index = (imgIndex << 3) + thick;
        System.arraycopy(Utils.intToByte(index), 0, imgByte, 4, 4);//画笔类型（序号左移3位+厚度）
        System.arraycopy(Utils.intToByte(color), 0, imgByte, 8, 4);//颜色
        // Keeps only bytes 2 and 3 of the 4-byte array. action stays separate from offer only
        // while it is below 16; for example, offer 1 and action 3 give 16 + 3 = 19.
        System.arraycopy(Utils.intToByte((offer << 4) + action), 2, imgByte, 12, 2);

        // offerType fills bits 0-1, imageid bits 2-6, offerY bits 7-25 and offerX bits 26 and up.
        // Each stays separate only within those widths. For example, x 50, y 25, image 1 and type
        // 0 give 3355443200 + 3200 + 4 = 3355446404.
        long coordinate = (long) offerX << 26 | (long) offerY << 7 | (long) imageid << 2 | offerType;
        // Only the first six bytes of the array from Utils.longToByte are copied.
        System.arraycopy(Utils.longToByte(coordinate), 0, imgByte, 14, 6);//坐标
        System.arraycopy(info.getBytes(), 0, imgByte, 20, info.getBytes().length);

        // 长度 = 'z' 标识 + 20字节老师id + 画板数据
        int len = imgByte.length + 1 + 20;
        // With a 2-byte info, imgByte is 22 bytes, len is 43 and the frame is 52 bytes: 9 header
        // bytes, 'z' at offset 9, the teacher id at offsets 10 to 29 and the board data from
        // offset 30.
        byte[] teacherByte = new byte[len + 9];

        System.arraycopy("dream".getBytes(), 0, teacherByte, 0, 5);
        System.arraycopy(Utils.intToByte(len), 0, teacherByte,
                5, 4);

        System.arraycopy("z".getBytes(), 0, teacherByte, 9, 1);

        // Shorter ids (13 characters) are padded with zero bytes; longer ids are cut to 20 bytes.
        System.arraycopy(teacherId.getBytes(), 0, teacherByte, 10,
                Math.min(20, teacherId.getBytes().length));

        // The offset 30 is 9 header bytes, plus 1 marker byte, plus 20 id bytes.
        System.arraycopy(imgByte, 0, teacherByte, 9 + 1 + 20, imgByte.length);


        // Each byte is widened to a signed int for the log, so values above 127 appear negative.
        StringBuffer str = new StringBuffer();
        for (int b : imgByte) {
            str.append(b).append(",");
        }
        LogManager.e(TAG, "whit str:" + str);

        // The reply processor is ignored, so the method returns true once the frame has been
        // passed to writeAndWait, whatever the server answers.
        writeAndWait(teacherByte, ProcessorType.ForwardMessage.getValue());

        return true;
    }

    /**
     * 请求老师视频
     */
    public String teacherVideoRequest(String teacherID) {
        String result = null;
        if (isInitSuccess()) {
            // Sends no credentials; the frame carries only the command and the teacher id.
            BaseProcessor baseProcessor = writeAndWait(
                    SocketUtils.getTeacherVideoPrams(ProcessorType.TeacherVideo.getValue(),
                            teacherID), ProcessorType.TeacherVideo.getValue());
            if (baseProcessor != null) {
                result = String.valueOf(baseProcessor.getData());
            }
            return result;
        }
        return null;
    }
}

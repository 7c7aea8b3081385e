/*
 * Reads socket messages held in BaseProcessor objects and turns them into answers for the UI: a
 * flag for a repeated login or for a teacher going offline, an order number, or a TeacherBean
 * filled from the message's JSON text. Each public method first rejects a null processor, or one
 * with null data, and then checks the message type. All but the teacher-offline check then parse
 * getProcessStr() as JSON. Parse errors are printed and swallowed, so callers get false or null
 * instead of an exception.
 */
package com.dralatro.oneononetutor.util;

import android.text.TextUtils;

import com.dralatro.oneononetutor.bean.TeacherBean;
import com.dralatro.tutor.socket.BaseProcessor;
import com.dralatro.tutor.socket.ProcessorType;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisProcessorUtils {
    private static final String TAG = "AnalysisProcessorUtils";

    /**
     *  是否为账号重复登录
     * @param processor
     * @return
     */
    public static boolean isAccountRepeatLogin(BaseProcessor processor) {
        boolean isLogin = false;
        if (isProcessorEmpty(processor)) {
            return false;
        }
        ProcessorType type = processor.getType();
        // Teacher notification and tutor status messages are never treated as a repeated login,
        // whatever their responseNo.
        if (type == ProcessorType.TeacherNotification || type == ProcessorType.TutorStatus) {
            return isLogin;
        }
        String responseNo = null;
        try {
            // Appending "" turns a null string into "null", which is not a JSON object, so parsing
            // fails and the method returns false.
            JSONObject object = new JSONObject(processor.getProcessStr() + "");
            if (object.has("responseNo")) {
                responseNo = object.getString("responseNo");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(responseNo)) {
            // Only the exact string "-110" gives true; a missing or empty responseNo gives false.
            isLogin = responseNo.equals("-110");
        }

        return isLogin;
    }

    /**
     * 老师是否下线
     * @param processor
     * @return
     */
    public static boolean isTeachercommingOff(BaseProcessor processor) {
        boolean isTeachercommingOff = false;
        if (isProcessorEmpty(processor)) {
            return false;
        }

        ProcessorType type = processor.getType();

        if (type == ProcessorType.TeacherOff) {
            isTeachercommingOff = true;
        }

        return isTeachercommingOff;
    }

    /**
     * 返回响应订单ID
     * @param processor
     * @return
     */
    public static String getTuTorStatusOrder(BaseProcessor processor) {
        String orderNum = null;
        if (isProcessorEmpty(processor)) {
            return null;
        }

        ProcessorType type = processor.getType();
        if (type != ProcessorType.TutorStatus) {
            return null;
        }

        JSONObject object;
        try {
            object = new JSONObject(processor.getProcessStr() + "");
            // getString throws when orderNum is absent, so a status message without it yields
            // null.
            orderNum = object.getString("orderNum");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orderNum;
    }


    public static TeacherBean getTeacherNotificationBean(BaseProcessor processor) {
        TeacherBean bean = null;

        if (isProcessorEmpty(processor)) {
            return bean;
        }

        ProcessorType type = processor.getType();
        if (type != ProcessorType.TeacherNotification) {
            return bean;
        }

        JSONObject object;
        try {
            object = new JSONObject(processor.getProcessStr() + "");
            // If the teacher id is missing, no bean is created and null is returned. If only the
            // name is missing, the bean is returned holding just the id.
            String teacherID = object.getString("F_teacherId");
            bean = new TeacherBean();
            bean.setTeacher_id(teacherID);

            String teacherName = object.getString("F_teacherRealName");
            bean.setReal_name(teacherName);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bean;
    }

    public static TeacherBean getTeacherNotificationAnswerBean(BaseProcessor processor) {
        TeacherBean bean = null;

        if (isProcessorEmpty(processor)) {
            return bean;
        }

        ProcessorType type = processor.getType();
        if (type != ProcessorType.TeacherNotificationAnswer) {
            return bean;
        }

        JSONObject object;
        try {
            object = new JSONObject(processor.getProcessStr() + "");
            // 缺少学生ID时抛出异常
            object.getString("F_studentId");
            // The fields are read in order, so a missing F_teacherRealName or F_bespeakId returns
            // a bean holding only the fields read before it.
            String teacherID = object.getString("F_teacherId");
            bean = new TeacherBean();
            bean.setTeacher_id(teacherID);

            String teacherName = object.getString("F_teacherRealName");
            bean.setReal_name(teacherName);
            String reservationId = object.getString("F_bespeakId");
            bean.setReservationId(reservationId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bean;
    }

    public static TeacherBean getCancelReservationBean(BaseProcessor processor) {
        TeacherBean bean = null;

        if (isProcessorEmpty(processor)) {
            return bean;
        }

        ProcessorType type = processor.getType();
        if (type != ProcessorType.CancelReservation) {
            return bean;
        }

        JSONObject object;
        try {
            object = new JSONObject(processor.getProcessStr() + "");
            // 缺少学生ID时抛出异常
            object.getString("F_studentId");
            // As in the answer case, a missing F_bespeakId returns a bean holding only the teacher
            // id.
            String teacherID = object.getString("F_teacherId");
            bean = new TeacherBean();
            bean.setTeacher_id(teacherID);
            String reservationId = object.getString("F_bespeakId");
            bean.setReservationId(reservationId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bean;
    }

    private static boolean isProcessorEmpty(BaseProcessor processor) {
        // A processor with null data counts as empty, so every public method returns false or null
        // for it before reading the type.
        return processor == null || processor.getData() == null;
    }
}

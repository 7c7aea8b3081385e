/*
 * Reservation reply built on BaseBean, whose status code is compared as a string by both status
 * methods. Gson fills the seconds, the queue count and a teacher flag. getReservationErrorDesc
 * turns the code, plus the seconds in one case, into a Chinese message for the user.
 */
package com.dralatro.oneononetutor.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReservationBean extends BaseBean {
    @Expose
    @SerializedName("F_seconds")
    private int seconds;
    /**
     * Starts at -2, so the value stays -2 rather than 0 when the response has no F_bespeakTotal.
     */
    @Expose
    @SerializedName("F_bespeakTotal")
    private int queueNum = -2;
    @Expose
    @SerializedName("F_teacherWorkDown")
    private boolean isTeacherWorkDown;

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getQueueNum() {
        return queueNum;
    }

    public void setQueueNum(int queueNum) {
        this.queueNum = queueNum;
    }

    public boolean isTeacherWorkDown() {
        return isTeacherWorkDown;
    }

    public void setIsTeacherWorkDown(boolean isTeacherWorkDown) {
        this.isTeacherWorkDown = isTeacherWorkDown;
    }

    public boolean isNotOpenResv() {
        // True only when the code is exactly "-127", the same code that getReservationErrorDesc
        // reports as reservations closed.
        return "-127".equals(responseNo);
    }

    public String getReservationErrorDesc() {
        StringBuilder buffer = new StringBuilder("预约失败");
        // A code that matches no branch falls through and returns only the failure prefix.
        if ("-127".equals(responseNo)) {
            buffer.append(",").append("预约已关闭");
        } else if ("-119".equals(responseNo)) {
            buffer.append(",").append("用户金币不足本次辅导");
        } else if ("-10".equals(responseNo)) {
            buffer.append(",").append("参数错误");
        } else if ("-1".equals(responseNo)) {
            buffer.append(",").append("失败");
        } else if ("-109".equals(responseNo)) {
            buffer.append(",").append("token已超时");
        } else if ("-110".equals(responseNo)) {
            buffer.append(",").append("已在别处登录");
        } else if ("-128".equals(responseNo)) {
            // Code -128 clears the prefix and builds a wait message instead; e.g. seconds 150
            // gives "你刚刚取消预约了，等2分钟再预约吧".
            buffer.setLength(0);
            buffer.append("你刚刚取消预约了，等").append(format(seconds)).append("再预约吧");
        }
        return buffer.toString();
    }

    private String format(int seconds) {
        // Integer division rounds down: 150 gives 2 minutes and drops 30 seconds, while anything
        // under 60, such as 45, prints as 45 seconds.
        int min = seconds / 60;
        return min > 0 ? (min + "分钟") : ((seconds % 60) + "秒");
    }
}

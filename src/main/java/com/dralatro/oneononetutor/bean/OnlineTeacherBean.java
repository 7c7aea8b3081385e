/*
 * Describes one online teacher (id, teaching status, score, session count, duration and
 * reservation count) and can be filled either by Gson from JSON or from an Android Parcel.
 * writeToParcel and the Parcel constructor move the six fields in one fixed order. CREATOR lets a
 * Parcel rebuild instances, which is how OnlineTeachersBean ships its list of teachers. Unlike
 * most beans here, it does not extend BaseBean.
 */
package com.dralatro.oneononetutor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OnlineTeacherBean implements Parcelable {
    /**
     * 老师ID
     */
    @Expose
    @SerializedName("teacherId")
    private String teacherId;
    /**
     * 老师辅导状态
     */
    @Expose
    @SerializedName("teacherTeachingStatus")
    private int teacherTeachingStatus;
    /**
     * 老师得分
     */
    @Expose
    @SerializedName("score")
    private int score;


    /**
     * 老师教授次数
     */
    @Expose
    @SerializedName("teachingTimes")
    private int teachingTimes;

    /**
     * 老师教授时间
     */
    @Expose
    @SerializedName(" teachingTimeDuration")
    private int teachingTimeDuration;


    /**
     * 老师预约数
     * 默认-1
     */
    @Expose
    @SerializedName("bespeakBeforeNum")
    private int reservationNum;

    /**
     * Sets reservationNum to -1, so an object Gson builds without a bespeakBeforeNum key keeps -1
     * rather than 0.
     */
    public OnlineTeacherBean(){
        reservationNum = -1;
    }

    /**
     * Sets only id, status and score; the rest stay 0, and reservationNum is 0 here instead of the
     * -1 the no-argument constructor gives.
     */
    public OnlineTeacherBean(String teacherId, int teacherTeachingStatus,int score) {
        this.teacherId = teacherId;
        this.teacherTeachingStatus = teacherTeachingStatus;
        this.score = score;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: teacherId, status, score,
     * teachingTimes, duration, reservationNum. Adding or moving a field means changing both
     * methods together, or every later value is read from the wrong slot.
     */
    public OnlineTeacherBean(Parcel in) {
        teacherId = in.readString();
        teacherTeachingStatus = in.readInt();
        score = in.readInt();
        teachingTimes = in.readInt();
        teachingTimeDuration = in.readInt();
        reservationNum = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used; all six values are written as one plain string followed by
     * ints.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(teacherId);
        parcel.writeInt(teacherTeachingStatus);
        parcel.writeInt(score);
        parcel.writeInt(teachingTimes);
        parcel.writeInt(teachingTimeDuration);
        parcel.writeInt(reservationNum);
    }


    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public int getTeacherTeachingStatus() {
        return teacherTeachingStatus;
    }

    public void setTeacherTeachingStatus(int teacherTeachingStatus) {
        this.teacherTeachingStatus = teacherTeachingStatus;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getTeachingTimes() {
        return teachingTimes;
    }

    public void setTeachingTimes(int teachingTimes) {
        this.teachingTimes = teachingTimes;
    }

    public int getTeachingTimeDuration() {
        return teachingTimeDuration;
    }

    public void setTeachingTimeDuration(int teachingTimeDuration) {
        this.teachingTimeDuration = teachingTimeDuration;
    }

    public int getReservationNum() {
        return reservationNum;
    }

    public void setReservationNum(int reservationNum) {
        this.reservationNum = reservationNum;
    }

    /**
     * Required by Parcelable: readParcelableArray in OnlineTeachersBean finds this field through
     * the class loader to rebuild each element.
     */
    public static final Creator<OnlineTeacherBean> CREATOR = new Creator<OnlineTeacherBean>() {
        @Override
        public OnlineTeacherBean createFromParcel(Parcel in) {
            return new OnlineTeacherBean(in);
        }

        @Override
        public OnlineTeacherBean[] newArray(int size) {
            return new OnlineTeacherBean[size];
        }
    };

    @Override
    public String toString() {
        return "OnlineTeacherBean{" +
                "teacherId='" + teacherId + '\'' +
                ", teacherTeachingStatus=" + teacherTeachingStatus +
                ", score=" + score +
                ", teachingTimes=" + teachingTimes +
                ", teachingTimeDuration=" + teachingTimeDuration +
                ", reservationNum=" + reservationNum +
                '}';
    }
}

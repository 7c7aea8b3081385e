/*
 * Holds a teacher summary: id, name, login flag, teaching experience, subject names, avatar link,
 * appointment count and a status string. It is passed between components as a Parcelable. The
 * CREATOR fills a fresh instance field by field in the order writeToParcel writes, so the two
 * lists must change together. No field carries @SerializedName, so each JSON key equals the field
 * name; status alone has no @Expose. getTeacher_name and setTeacher_name share real_name with
 * getReal_name and setReal_name.
 */
package com.dralatro.oneononetutor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class TeacherInfo implements Parcelable {

    /**
     * Builds the object through the implicit no-argument constructor and assigns the private
     * fields directly, which the nested class is allowed to do. It reads nine values, choosing
     * readString or readInt to match each write.
     */
    public static final Creator<TeacherInfo> CREATOR = new Creator<TeacherInfo>() {
        @Override
        public TeacherInfo createFromParcel(Parcel source) {

            TeacherInfo info = new TeacherInfo();
            info.teacher_id = source.readString();
            info.real_name = source.readString();
            info.login = source.readInt();
            info.teaching_experience = source.readInt();
            info.subject_name = source.readString();
            info.subjects_name = source.readString();
            info.header_img_url = source.readString();
            info.appoint_count = source.readString();
            info.status = source.readString();
            return info;
        }

        @Override
        public TeacherInfo[] newArray(int size) {
            return new TeacherInfo[size];
        }
    };

    /**
     * 教师未登录状态
     */
    public static final int STATUS_NOT_LOGIN = 0;

    /**
     * 教师空闲状态，即在线但未开始教学
     */
    public static final int STATUS_FREE = 1;

    /**
     * 教师忙状态，即教学中
     */
    public static final int STATUS_BUSY = 2;

    /**
     * 教师请假状态
     */
    public static final int STATUS_LEAVE = 3;

    /**
     * Kept as a String both in JSON and in the parcel; nothing in this class parses it as a
     * number.
     */
    @Expose
    private String appoint_count;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all nine fields, and any string may be null. flags is not consulted. Every change
     * here needs the same change in the CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(teacher_id);
        dest.writeString(real_name);
        dest.writeInt(login);
        dest.writeInt(teaching_experience);
        dest.writeString(subject_name);
        dest.writeString(subjects_name);
        dest.writeString(header_img_url);
        dest.writeString(appoint_count);
        dest.writeString(status);
    }

    public String getAppoint_count() {
        return appoint_count;
    }

    public void setAppoint_count(String appoint_count) {
        this.appoint_count = appoint_count;
    }

    /**
     * 教师账号
     */
    @Expose
    private String teacher_id;

    /**
     * 用户头像链接
     */
    @Expose
    private String header_img_url;

    /**
     * 真实姓名
     */
    @Expose
    private String real_name;

    /**
     * 教龄
     */
    @Expose
    private int teaching_experience;

    /**
     * 教学科目
     */
    @Expose
    private String subject_name;

    /**
     * 所教科目
     */
    @Expose
    private String subjects_name;

    /**
     * 是否已登陆 0 表示未登录，1 表示登录
     */
    @Expose
    private int login;

    /**
     * 教师登录状态，包括请假，忙，空闲，未登录
     */
    private String status;

    /**
     * Returns login, not the status string, so the result is whatever login holds: 0 or 1 by its
     * documented meaning.
     */
    public int getStatus() {
        int status = 0;
        try {
            status = login;
        } catch (Exception e) {
        }
        return status;
    }

    /**
     * Stores the string that is parceled and printed by toString; getStatus does not read it.
     */
    public void setStatus(String status) {
        this.status = status;
    }


    /**
     * @return 真实姓名
     */
    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    /**
     * Alias of getReal_name. setTeacher_name writes the same real_name field, so the two setter
     * pairs overwrite each other.
     */
    public String getTeacher_name() {
        return real_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.real_name = teacher_name;
    }

    /**
     * @return 0 未登录； 1 已登录
     */
    public int getLogin() {
        return this.login;
    }

    public void setLogin(int login) {
        this.login = login;
    }

    /**
     * @return 返回教师ID
     */
    public String getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public String getHeader_img_url() {
        return header_img_url;
    }

    public void setHeader_img_url(String header_img_url) {
        this.header_img_url = header_img_url;
    }

    /**
     * @return 所教科目：英语  数学
     */
    public String getSubjects_name() {
        return subjects_name;
    }

    public void setSubjects_name(String subjects_name) {
        this.subjects_name = subjects_name;
    }

    /**
     * @return 教学科目
     */
    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public int getTeaching_experience() {
        return teaching_experience;
    }

    public void setTeaching_experience(int teaching_experience) {
        this.teaching_experience = teaching_experience;
    }

    @Override
    public String toString() {
        return "TeacherInfo{" +
                "teacher_id='" + teacher_id + '\'' +
                ", real_name='" + real_name + '\'' +
                ", login=" + login +
                ", teaching_experience=" + teaching_experience +
                ", subject_name='" + subject_name + '\'' +
                ", subjects_name='" + subjects_name + '\'' +
                ", header_img_url='" + header_img_url + '\'' +
                ", appoint_count='" + appoint_count + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}

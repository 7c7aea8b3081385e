package com.dralatro.oneononetutor.bean;

import com.google.gson.annotations.Expose;

public class CustomerServiceInfo extends BaseBean {
    @Expose
    private String teacher_id;
    @Expose
    private String real_name;
    @Expose
    private int login;
    @Expose
    private String gender_name;

    /**
     * 0 : 表示离线；
     * 1 : 表示空闲、在线；
     * 2 : 表示忙碌；
     * 3 : 表示暂离；
     */

    public static final int STATUS_FREE = 1;
    public static final int STATUS_BUSY = 2;
    public static final int STATUS_NOT_LOGIN = 0;
    public static final int STATUS_LEAVE = 3;

    /**
     * Returns the raw login code without checking its range, so values other than 0 to 3 are
     * passed through.
     */
    public int getStatus() {
        try {
            return login;
        } catch (Exception e) {
            return STATUS_BUSY;
        }
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public int getLogin() {
        return login;
    }

    public void setLogin(int login) {
        this.login = login;
    }

    public String getGender_name() {
        return gender_name;
    }

    public void setGender_name(String gender_name) {
        this.gender_name = gender_name;
    }
}

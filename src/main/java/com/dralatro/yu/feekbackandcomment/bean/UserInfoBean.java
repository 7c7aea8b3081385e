/*
 * Gson-mapped user profile reply holding the avatar URL, id, nickname and real name, plus the
 * server's response message and code, all as strings. No @SerializedName is used, so by default
 * Gson matches each JSON key to a field name exactly as written, including the F_ prefix and case.
 * Renaming a field silently leaves it null after parsing.
 */
package com.dralatro.yu.feekbackandcomment.bean;

import com.google.gson.annotations.Expose;

public class UserInfoBean {
    @Expose
    private String F_avatar_url;
    @Expose
    private String F_uid;
    @Expose
    private String F_user_nickname;
    @Expose
    private String F_user_realname;
    @Expose
    private String responseMsg;
    /**
     * Held as a string, so a numeric code from the server arrives here as text and must be parsed
     * before any numeric comparison.
     */
    @Expose
    private String responseNo;

    public String getF_avatar_url() {
        return F_avatar_url;
    }

    public void setF_avatar_url(String f_avatar_url) {
        F_avatar_url = f_avatar_url;
    }

    public String getF_uid() {
        return F_uid;
    }

    public void setF_uid(String f_uid) {
        F_uid = f_uid;
    }

    public String getF_user_nickname() {
        return F_user_nickname;
    }

    public void setF_user_nickname(String f_user_nickname) {
        F_user_nickname = f_user_nickname;
    }

    public String getF_user_realname() {
        return F_user_realname;
    }

    public void setF_user_realname(String f_user_realname) {
        F_user_realname = f_user_realname;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }

    public String getResponseNo() {
        return responseNo;
    }

    public void setResponseNo(String responseNo) {
        this.responseNo = responseNo;
    }

    @Override
    public String toString() {
        // Prints all six fields; a null field shows up as 'null' inside the quotes rather than
        // being omitted.
        return "UserInfoBean{" +
                "F_avatar_url='" + F_avatar_url + '\'' +
                ", F_uid='" + F_uid + '\'' +
                ", F_user_nickname='" + F_user_nickname + '\'' +
                ", F_user_realname='" + F_user_realname + '\'' +
                ", responseMsg='" + responseMsg + '\'' +
                ", responseNo='" + responseNo + '\'' +
                '}';
    }
}

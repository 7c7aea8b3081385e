/*
 * Holds the user profile, session token, jus credentials and invitation data from a login
 * response. Gson fills it from the mapped JSON keys, and it is then passed between Android
 * components as a Parcelable through writeToParcel and CREATOR. Only this class's nineteen fields
 * travel in the parcel. The inherited responseNo stays null in a rebuilt copy, so isSuccess on
 * that copy returns false.
 */
package com.dralatro.oneononetutor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Description:登录接口的返回数据封装类
 */
public class LoginInfoBean extends BaseBean implements Parcelable {

    /**
     * The JSON key F_uid is stored as a string even when the server sends digits, so callers
     * compare ids as text.
     */
    @SerializedName("F_uid")
    @Expose
    private String user_id;

    @SerializedName("sign_key")
    @Expose
    private String sign_key;

    @SerializedName("center_user_id")
    @Expose
    private String center_user_id;

    @SerializedName("F_user_realname")
    @Expose
    private String real_name;

    @SerializedName("F_grade")
    @Expose
    private String grade;

    @SerializedName("F_school")
    @Expose
    private String school;

    @SerializedName("F_avatar_url")
    @Expose
    private String header_img_url;

    /**
     * Read as an int. If the key is absent, Gson leaves the value from the no-arg constructor,
     * which is 0.
     */
    @SerializedName("F_coin")
    @Expose
    private int coin;

    @SerializedName("F_user_nickname")
    @Expose
    private String nick_name;

    /**
     * Stored as a raw int code; this class gives its values no meaning.
     */
    @SerializedName("F_gender_id")
    @Expose
    private int gender;

    @SerializedName("token")
    @Expose
    private String token;

    /**
     * The expiry stays as the string from the response; nothing here parses it or compares it with
     * the clock.
     */
    @SerializedName("tokenExpireDatetime")
    @Expose
    private String tokenExpireDatetime;

    /**
     * A raw int that the bean only stores and returns, separate from the string responseNo used by
     * isSuccess.
     */
    @SerializedName("status")
    @Expose
    private int status;

    @SerializedName("F_jus_login_name")
    @Expose
    private String jusLoginName;

    @SerializedName("F_jus_valid_code")
    @Expose
    private String jusValidCode;

    @SerializedName("F_invitation_code")
    @Expose
    private String invitationCode;

    @SerializedName("F_invitation_startDate")
    @Expose
    private String invitationStartDate;

    @SerializedName("F_invitation_endDate")
    @Expose
    private String invitationEndDate;

    /**
     * An int count that defaults to 0 when the key is missing.
     */
    @SerializedName("F_invitation_total")
    @Expose
    private int invitationTotalCounts;

    /**
     * The no-arg constructor lets both Gson and CREATOR start from an empty instance and then set
     * fields one at a time.
     */
    public LoginInfoBean() {
        super();
    }

    /**
     * The read order must match writeToParcel exactly, and it is not the declaration order. It
     * runs user_id, sign_key, real_name, grade, school, header_img_url, center_user_id, coin, nick_name,
     * gender, token, tokenExpireDatetime, status, jusLoginName, jusValidCode, invitationCode,
     * invitationStartDate, invitationEndDate, invitationTotalCounts. A new field must be added at
     * the same position in both methods.
     */
    public static final Creator<LoginInfoBean> CREATOR = new Creator<LoginInfoBean>() {
        @Override
        public LoginInfoBean createFromParcel(Parcel source) {
            LoginInfoBean info = new LoginInfoBean();
            info.user_id = source.readString();
            info.sign_key = source.readString();
            info.real_name = source.readString();
            info.grade = source.readString();
            info.school = source.readString();
            info.header_img_url = source.readString();
            info.center_user_id = source.readString();
            // coin is the first int in the stream, after seven strings, matching writeInt(coin) in
            // writeToParcel.
            info.coin = source.readInt();
            info.nick_name = source.readString();
            info.gender = source.readInt();
            info.token = source.readString();
            info.tokenExpireDatetime = source.readString();
            info.status = source.readInt();
            info.jusLoginName = source.readString();
            info.jusValidCode = source.readString();
            info.invitationCode = source.readString();
            info.invitationStartDate = source.readString();
            info.invitationEndDate = source.readString();
            info.invitationTotalCounts = source.readInt();
            return info;
        }

        @Override
        public LoginInfoBean[] newArray(int size) {
            return new LoginInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeString(sign_key);
        dest.writeString(real_name);
        dest.writeString(grade);
        dest.writeString(school);
        dest.writeString(header_img_url);
        dest.writeString(center_user_id);
        dest.writeInt(coin);
        dest.writeString(nick_name);
        dest.writeInt(gender);
        dest.writeString(token);
        dest.writeString(tokenExpireDatetime);
        dest.writeInt(status);
        dest.writeString(jusLoginName);
        dest.writeString(jusValidCode);
        dest.writeString(invitationCode);
        dest.writeString(invitationStartDate);
        dest.writeString(invitationEndDate);
        dest.writeInt(invitationTotalCounts);
    }

    public String getJusLoginName() {
        return jusLoginName;
    }

    public void setJusLoginName(String jusLoginName) {
        this.jusLoginName = jusLoginName;
    }

    public String getJusValidCode() {
        return jusValidCode;
    }

    public void setJusValidCode(String jusValidCode) {
        this.jusValidCode = jusValidCode;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getCenter_user_id() {
        return center_user_id;
    }

    public void setCenter_user_id(String center_user_id) {
        this.center_user_id = center_user_id;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getHeader_img_url() {
        return header_img_url;
    }

    public void setHeader_img_url(String header_img_url) {
        this.header_img_url = header_img_url;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getSign_key() {
        return sign_key;
    }

    public void setSign_key(String sign_key) {
        this.sign_key = sign_key;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getGender() {
        return gender;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenExpireDatetime() {
        return tokenExpireDatetime;
    }

    public void setTokenExpireDatetime(String tokenExpireDatetime) {
        this.tokenExpireDatetime = tokenExpireDatetime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    /**
     * Start and end dates stay as the raw strings from the response; no parsing or range check
     * happens here.
     */
    public String getInvitationStartDate() {
        return invitationStartDate;
    }

    public String getInvitationEndDate() {
        return invitationEndDate;
    }

    public int getInvitationTotalCounts() {
        return invitationTotalCounts;
    }

    /**
     * Lists only this class's fields; the inherited responseNo and msg are not shown.
     */
    @Override
    public String toString() {
        return "LoginInfoBean{" +
                "user_id='" + user_id + '\'' +
                ", sign_key='" + sign_key + '\'' +
                ", center_user_id='" + center_user_id + '\'' +
                ", real_name='" + real_name + '\'' +
                ", grade='" + grade + '\'' +
                ", school='" + school + '\'' +
                ", header_img_url='" + header_img_url + '\'' +
                ", coin=" + coin +
                ", nick_name='" + nick_name + '\'' +
                ", gender=" + gender +
                ", token='" + token + '\'' +
                ", tokenExpireDatetime='" + tokenExpireDatetime + '\'' +
                ", status=" + status +
                ", jusLoginName='" + jusLoginName + '\'' +
                ", jusValidCode='" + jusValidCode + '\'' +
                ", invitationCode='" + invitationCode + '\'' +
                ", invitationStartDate='" + invitationStartDate + '\'' +
                ", invitationEndDate='" + invitationEndDate + '\'' +
                ", invitationTotalCounts='" + invitationTotalCounts + '\'' +
                '}';
    }
}

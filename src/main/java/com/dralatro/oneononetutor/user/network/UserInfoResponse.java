/*
 * Gson model of a user profile record returned by the server. @SerializedName ties each field to
 * its JSON key, and the getters and setters only read and write those fields. Several values come
 * in pairs of a text label and a numeric id, such as city, county, province, school, grade and
 * class.
 */
package com.dralatro.oneononetutor.user.network;

import com.google.gson.annotations.SerializedName;
import com.dralatro.login.bean.response.BaseResponseBean;

/**
 * User信息实体
 */
public class UserInfoResponse extends BaseResponseBean {

    /**
     * The annotation, not the Java field name, decides which JSON key fills the field. Fields can
     * be renamed freely, but the annotation strings must match the keys the server sends.
     */
    @SerializedName("F_uid")
    private String F_uid; // uid
    @SerializedName("F_user_email")
    private String F_user_email; // 邮箱
    @SerializedName("F_avatar_url")
    private String F_avatar_url; // 头像地址
    @SerializedName("F_user_nickname")
    private String F_user_nickname; // 昵称
    /**
     * Kept as the raw string from the server, with no date parsing.
     */
    @SerializedName("F_birthday")
    private String F_birthday; // 生日
    @SerializedName("F_city")
    private String F_city; // 城市
    /**
     * Numeric ids are primitive ints, so a key missing from the JSON leaves 0, while missing
     * String fields stay null. A real id of 0 cannot be told apart from an absent one.
     */
    @SerializedName("F_city_id")
    private int F_city_id; // 城市id
    @SerializedName("F_class_id")
    private int F_class_id; // 班级id
    @SerializedName("F_class_name")
    private String F_class_name; // 班级名
    @SerializedName("F_county")
    private String F_county; // 区县
    @SerializedName("F_county_id")
    private int F_county_id; // 区县id
    /**
     * The field name differs from its JSON key "F_create_datetime"; the getter and setter follow
     * the field name.
     */
    @SerializedName("F_create_datetime")
    private String F_crate_datetime; // 账户创建时间
    @SerializedName("F_gender")
    private String F_gender; // 性别
    @SerializedName("F_grade")
    private String F_grade; // 年级
    @SerializedName("F_grade_id")
    private int F_grade_id; // 年级id
    /**
     * Stored as sent, like the creation time; no conversion to a date type happens here.
     */
    @SerializedName("F_modify_datetime")
    private String F_modify_datetime; // 修改时间
    /**
     * Held as a string, so formatting such as leading zeros or a plus sign survives parsing.
     */
    @SerializedName("F_phone_number")
    private String F_phone_number; // 手机号码
    @SerializedName("F_province")
    private String F_province; // 省份
    @SerializedName("F_province_id")
    private int F_province_id; // 省份id
    @SerializedName("F_school")
    private String F_school; // 学校
    @SerializedName("F_school_id")
    private int F_school_id; // 学校id
    /**
     * Filled from the JSON key "F_realname", not from a key matching the field name.
     */
    @SerializedName("F_realname")
    private String F_user_realname; // 真实姓名

    public String getF_uid() {
        return F_uid;
    }

    public void setF_uid(String f_uid) {
        F_uid = f_uid;
    }

    public String getF_user_email() {
        return F_user_email;
    }

    public void setF_user_email(String f_user_email) {
        F_user_email = f_user_email;
    }

    public String getF_avatar_url() {
        return F_avatar_url;
    }

    public void setF_avatar_url(String f_avatar_url) {
        F_avatar_url = f_avatar_url;
    }

    public String getF_user_nickname() {
        return F_user_nickname;
    }

    public void setF_user_nickname(String f_user_nickname) {
        F_user_nickname = f_user_nickname;
    }

    public String getF_birthday() {
        return F_birthday;
    }

    public void setF_birthday(String f_birthday) {
        F_birthday = f_birthday;
    }

    public String getF_city() {
        return F_city;
    }

    public void setF_city(String f_city) {
        F_city = f_city;
    }

    public int getF_city_id() {
        return F_city_id;
    }

    public void setF_city_id(int f_city_id) {
        F_city_id = f_city_id;
    }

    public int getF_class_id() {
        return F_class_id;
    }

    public void setF_class_id(int f_class_id) {
        F_class_id = f_class_id;
    }

    public String getF_class_name() {
        return F_class_name;
    }

    public void setF_class_name(String f_class_name) {
        F_class_name = f_class_name;
    }

    public String getF_county() {
        return F_county;
    }

    public void setF_county(String f_county) {
        F_county = f_county;
    }

    public int getF_county_id() {
        return F_county_id;
    }

    public void setF_county_id(int f_county_id) {
        F_county_id = f_county_id;
    }

    /**
     * Returns the value read from the JSON key "F_create_datetime".
     */
    public String getF_crate_datetime() {
        return F_crate_datetime;
    }

    public void setF_crate_datetime(String f_crate_datetime) {
        F_crate_datetime = f_crate_datetime;
    }

    public String getF_gender() {
        return F_gender;
    }

    public void setF_gender(String f_gender) {
        F_gender = f_gender;
    }

    public String getF_grade() {
        return F_grade;
    }

    public void setF_grade(String f_grade) {
        F_grade = f_grade;
    }

    public int getF_grade_id() {
        return F_grade_id;
    }

    public void setF_grade_id(int f_grade_id) {
        F_grade_id = f_grade_id;
    }

    public String getF_modify_datetime() {
        return F_modify_datetime;
    }

    public void setF_modify_datetime(String f_modify_datetime) {
        F_modify_datetime = f_modify_datetime;
    }

    public String getF_phone_number() {
        return F_phone_number;
    }

    public void setF_phone_number(String f_phone_number) {
        F_phone_number = f_phone_number;
    }

    public String getF_province() {
        return F_province;
    }

    public void setF_province(String f_province) {
        F_province = f_province;
    }

    public int getF_province_id() {
        return F_province_id;
    }

    public void setF_province_id(int f_province_id) {
        F_province_id = f_province_id;
    }

    public String getF_school() {
        return F_school;
    }

    public void setF_school(String f_school) {
        F_school = f_school;
    }

    public int getF_school_id() {
        return F_school_id;
    }

    public void setF_school_id(int f_school_id) {
        F_school_id = f_school_id;
    }

    /**
     * Returns the value read from the JSON key "F_realname".
     */
    public String getF_user_realname() {
        return F_user_realname;
    }

    public void setF_user_realname(String f_user_realname) {
        F_user_realname = f_user_realname;
    }
}

/*
 * Carries a user's profile as parsed by Gson, on top of the status fields inherited from
 * BaseResponseBean, so one object tells both whether the request succeeded and who the user is.
 * Each field is bound to its JSON key by @SerializedName, and the key, not the Java name, decides
 * what gets filled. Location, school, grade and class each come as a pair of a display name and a
 * numeric id. Getters and setters pass values through unchanged, with no null handling.
 */
package com.dralatro.login.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * 用户信息响应bean
 */
public class UserInfoResponse extends BaseResponseBean{

    /**
     * Unique identifier of the user, kept as a string; Gson leaves it null when the key is absent
     * from the response.
     */
    @SerializedName("F_uid")
    private String F_uid;//用户的唯一标识

    @SerializedName("F_user_email")
    private String F_user_email;//用户邮箱

    @SerializedName("F_avatar_url")
    private String F_avatar_url;//用户头像地址

    @SerializedName("F_user_nickname")
    private String F_user_nickname;

    /**
     * Filled from the key F_realname, not F_user_realname, so the key here must be changed in step
     * with the server's JSON.
     */
    @SerializedName("F_realname")
    private String F_user_realname;

    @SerializedName("F_birthday")
    private String F_birthday;

    @SerializedName("F_city")
    private String F_city;

    /**
     * Numeric ids like this one are primitive ints, so an absent key leaves 0 rather than null,
     * and callers cannot tell a missing id from an id of 0.
     */
    @SerializedName("F_city_id")
    private int F_city_id;

    @SerializedName("F_class_id")
    private int F_class_id;

    @SerializedName("F_class_name")
    private String F_class_name;

    @SerializedName("F_county")
    private String F_county;

    @SerializedName("F_county_id")
    private int F_county_id;

    /**
     * The Java field and its accessors use the name F_crate_datetime, but the value comes from the
     * key F_create_datetime.
     */
    @SerializedName("F_create_datetime")
    private String F_crate_datetime;

    @SerializedName("F_gender")
    private String F_gender;

    @SerializedName("F_grade")
    private String F_grade;

    @SerializedName("F_grade_id")
    private int F_grade_id;

    /**
     * Kept as the server's raw string; no date parsing happens in this class.
     */
    @SerializedName("F_modify_datetime")
    private String F_modify_datetime;

    /**
     * Held as a string, which keeps leading zeros or a plus sign intact, unlike the int ids.
     */
    @SerializedName("F_phone_number")
    private String F_phone_number;

    @SerializedName("F_province")
    private String F_province;

    @SerializedName("F_province_id")
    private int F_province_id;

    @SerializedName("F_school")
    private String F_school;

    /**
     * Pairs with F_school; the name and the id are parsed independently, so nothing here checks
     * that they agree.
     */
    @SerializedName("F_school_id")
    private int F_school_id;

    public String getF_uid() {
        return F_uid;
    }

    public void setF_uid(String f_uid) {
        this.F_uid = f_uid;
    }

    public String getF_user_email() {
        return F_user_email;
    }

    public void setF_user_email(String f_user_email) {
        this.F_user_email = f_user_email;
    }

    public String getF_avatar_url() {
        return F_avatar_url;
    }

    public void setF_avatar_url(String f_avatar_url) {
        this.F_avatar_url = f_avatar_url;
    }

    public String getF_user_nickname() {
        return F_user_nickname;
    }

    public void setF_user_nickname(String f_user_nickname) {
        this.F_user_nickname = f_user_nickname;
    }

    public String getF_birthday() {
        return F_birthday;
    }

    public void setF_birthday(String f_birthday) {
        this.F_birthday = f_birthday;
    }

    public String getF_city() {
        return F_city;
    }

    public void setF_city(String f_city) {
        this.F_city = f_city;
    }

    public int getF_city_id() {
        return F_city_id;
    }

    public void setF_city_id(int f_city_id) {
        this.F_city_id = f_city_id;
    }

    public int getF_class_id() {
        return F_class_id;
    }

    public void setF_class_id(int f_class_id) {
        this.F_class_id = f_class_id;
    }

    public String getF_class_name() {
        return F_class_name;
    }

    public void setF_class_name(String f_class_name) {
        this.F_class_name = f_class_name;
    }

    public String getF_county() {
        return F_county;
    }

    public void setF_county(String f_county) {
        this.F_county = f_county;
    }

    public int getF_county_id() {
        return F_county_id;
    }

    public void setF_county_id(int f_county_id) {
        this.F_county_id = f_county_id;
    }

    public String getF_crate_datetime() {
        return F_crate_datetime;
    }

    public void setF_crate_datetime(String f_crate_datetime) {
        this.F_crate_datetime = f_crate_datetime;
    }

    public String getF_gender() {
        return F_gender;
    }

    public void setF_gender(String f_gender) {
        this.F_gender = f_gender;
    }

    public String getF_grade() {
        return F_grade;
    }

    public void setF_grade(String f_grade) {
        this.F_grade = f_grade;
    }

    public int getF_grade_id() {
        return F_grade_id;
    }

    public void setF_grade_id(int f_grade_id) {
        this.F_grade_id = f_grade_id;
    }

    public String getF_modify_datetime() {
        return F_modify_datetime;
    }

    public void setF_modify_datetime(String f_modify_datetime) {
        this.F_modify_datetime = f_modify_datetime;
    }

    public String getF_phone_number() {
        return F_phone_number;
    }

    public void setF_phone_number(String f_phone_number) {
        this.F_phone_number = f_phone_number;
    }

    public String getF_province() {
        return F_province;
    }

    public void setF_province(String f_province) {
        this.F_province = f_province;
    }

    public int getF_province_id() {
        return F_province_id;
    }

    public void setF_province_id(int f_province_id) {
        this.F_province_id = f_province_id;
    }

    public String getF_school() {
        return F_school;
    }

    public void setF_school(String f_school) {
        this.F_school = f_school;
    }

    public int getF_school_id() {
        return F_school_id;
    }

    public void setF_school_id(int f_school_id) {
        this.F_school_id = f_school_id;
    }

    public String getF_user_realname() {
        return F_user_realname;
    }

    public void setF_user_realname(String f_user_realname) {
        this.F_user_realname = f_user_realname;
    }
}

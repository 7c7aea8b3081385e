/*
 * Holds the four registration fields and hands them to the request as a map through getParams.
 */
package com.dralatro.login.bean.request;

import java.util.HashMap;

/**
 * Registers a student: mobilePhoneNumber, num (the SMS code), pwd and invitationCode (may be
 * empty), with the signed headers from BaseRequestBean.
 */
public class RegisterBean extends BaseRequestBean {

    private String mobilePhoneNumber;

    private String num;

    private String pwd;

    private String invitationCode;

    /**
     * Only the phone is set here; num and pwd must be set before getParams, or the map carries
     * nulls for them.
     */
    public RegisterBean(String tel) {
        setMobilePhoneNumber(tel);
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    @Override
    public HashMap getParams() {
        HashMap map = new HashMap();
        map.put("mobilePhoneNumber", getMobilePhoneNumber());
        map.put("num", getNum());
        map.put("pwd", getPwd());
        // A null invitation code goes out as an empty string, so the key is always present with a
        // non-null value; the other three pass through as they are, null included.
        map.put("invitationCode", getInvitationCode() == null ? "" : getInvitationCode());
        return map;
    }
}

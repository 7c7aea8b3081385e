/*
 * Holds the phone number and SMS code for a code check and gives them to the request as a
 * two-entry map.
 */
package com.dralatro.login.bean.request;

import java.util.HashMap;

/**
 * Checks an SMS code: mobilePhoneNumber and num, with the signed headers from BaseRequestBean.
 */
public class VerifySmsBean extends BaseRequestBean {

    private String mobilePhoneNumber;

    private String num;

    /**
     * The code must be set with setNum before getParams; unlike invitationCode in RegisterBean, a
     * null here goes into the map as null.
     */
    public VerifySmsBean(String tel) {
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

    @Override
    public HashMap getParams() {
        HashMap map = new HashMap();
        map.put("mobilePhoneNumber", getMobilePhoneNumber());
        map.put("num", getNum());
        return map;
    }
}

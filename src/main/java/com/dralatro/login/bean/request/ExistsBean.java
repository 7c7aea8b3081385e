package com.dralatro.login.bean.request;

import java.util.HashMap;

/**
 * Asks whether a phone number is registered: mobilePhoneNumber, with the signed headers from
 * BaseRequestBean.
 */
public class ExistsBean extends BaseRequestBean {

    private String mobilePhoneNumber;

    public ExistsBean(String tel) {
        setMobilePhoneNumber(tel);
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    @Override
    public HashMap getParams() {
        HashMap map = new HashMap();
        map.put("mobilePhoneNumber", getMobilePhoneNumber());
        return map;
    }
}

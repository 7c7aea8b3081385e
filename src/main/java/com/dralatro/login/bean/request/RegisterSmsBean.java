/*
 * SMS registration parameters that send only the uid in the body. The phone number can be stored
 * but is not put into either map.
 */
package com.dralatro.login.bean.request;

import java.util.HashMap;

public class RegisterSmsBean extends BaseRequestBean {

    private String mobilePhoneNumber;

    private String uid;

    public RegisterSmsBean(String uid) {
        setUid(uid);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public HashMap getParams() {
        HashMap map = new HashMap();
        map.put("uid", getUid());
        return map;
    }

    /**
     * Delegates to the base, so every call produces a freshly dated sign.
     */
    @Override
    public HashMap getHead() {
        return super.getHead();
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }
}

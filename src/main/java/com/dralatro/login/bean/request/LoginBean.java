/*
 * Login parameters: the phone number given at construction and a password set later, with pkg and
 * sign headers built by the base class.
 */
package com.dralatro.login.bean.request;

import java.util.HashMap;

public class LoginBean extends BaseRequestBean {

    private String mobilePhoneNumber;

    private String pwd;

    public LoginBean(String tel) {
        setMobilePhoneNumber(tel);
    }

    /**
     * If setPwd was never called, the pwd entry is null.
     */
    @Override
    public HashMap getParams() {

        HashMap map = new HashMap();
        map.put("mobilePhoneNumber", getMobilePhoneNumber());
        map.put("pwd", getPwd());

        return map;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String password) {
        this.pwd = password;
    }
}

/*
 * Password reset parameters: the phone number from the constructor plus num and pwd set
 * afterwards. All three are sent in the body, with signed headers from the base class.
 */
package com.dralatro.login.bean.request;

import java.util.HashMap;

public class ResetPwdBean extends BaseRequestBean {

    private String mobilePhoneNumber;

    private String num;

    private String pwd;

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

    public ResetPwdBean(String tel) {
        setMobilePhoneNumber(tel);
    }

    /**
     * Entries whose setters were not called are null; no check is made that num or pwd were filled
     * in.
     */
    @Override
    public HashMap getParams() {

        HashMap map = new HashMap();
        map.put("pwd", getPwd());
        map.put("num", getNum());
        map.put("mobilePhoneNumber", getMobilePhoneNumber());

        return map;
    }
}

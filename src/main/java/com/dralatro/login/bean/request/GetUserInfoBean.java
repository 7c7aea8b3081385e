/*
 * Parameters for a user-info request. The uid goes in the body parameters and again as huid in the
 * headers, beside pkg and a sign set by the caller.
 */
package com.dralatro.login.bean.request;

import com.dream.common.request.IRequestParams;
import com.dralatro.oneononetutor.config.BuildConfig;

import java.util.HashMap;

public class GetUserInfoBean implements IRequestParams{

    private String pkg;

    private String sign;

    private String huid;

    private String pnum;

    private String mobilePhoneNumber;

    private String uid;

    public GetUserInfoBean(String uid) {
        setUid(uid);
    }

    /**
     * Reads the phone number field, so setPnum has no effect on what is returned.
     */
    public String getPnum() {
        return getMobilePhoneNumber();
    }

    public void setPnum(String pnum) {
        this.pnum = pnum;
    }


    public String getPkg() {
        return BuildConfig.APPLICATION_ID;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }


    /**
     * Mirrors uid rather than the huid field, so setHuid does not change the header.
     */
    public String getHuid() {
        return getUid();
    }

    public void setHuid(String huid) {
        this.huid = huid;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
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
     * Nothing here computes the sign, so unless setSign was called first the sign header carries
     * null.
     */
    @Override
    public HashMap getHead() {

        HashMap map = new HashMap();
        map.put("pkg", getPkg());
        map.put("sign", getSign());
        map.put("huid", getHuid());
        return map;
    }
}

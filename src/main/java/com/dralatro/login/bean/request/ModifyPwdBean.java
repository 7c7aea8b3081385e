/*
 * Parameters for a password change. The uid and the old and new passwords go in the body, and the
 * headers carry huid, pkg and a sign the caller must set. Unlike the BaseRequestBean subclasses,
 * it computes no sign itself.
 */
package com.dralatro.login.bean.request;

import com.dream.common.request.IRequestParams;
import com.dralatro.oneononetutor.config.BuildConfig;

import java.util.HashMap;

public class ModifyPwdBean implements IRequestParams{

    private String pkg;

    private String sign;

    private String huid;

    private String pnum;

    private String mobilePhoneNumber;

    private String oldPwd;

    private String newPwd;

    private String uid;

    public ModifyPwdBean(String uid) {
        setUid(uid);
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
     * Returns uid, not the huid field, so the header always matches the body uid and setHuid has
     * no effect.
     */
    public String getHuid() {
        return getUid();
    }

    public void setHuid(String huid) {
        this.huid = huid;
    }

    /**
     * Backed by the phone number field; neither pnum nor the phone number is sent by getParams or
     * getHead.
     */
    public String getPnum() {
        return getMobilePhoneNumber();
    }

    public void setPnum(String pnum) {
        this.pnum = pnum;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public String getOldPwd() {
        return oldPwd;
    }

    public void setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
    }

    public String getNewPwd() {
        return newPwd;
    }

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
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

        map.put("oldPwd", getOldPwd());

        map.put("newPwd", getNewPwd());

        return map;
    }

    /**
     * A sign left unset goes out as a null value under the sign key.
     */
    @Override
    public HashMap getHead() {

        HashMap map = new HashMap();

        map.put("huid", getHuid());
        map.put("pkg", getPkg());
        map.put("sign", getSign());

        return map;
    }
}

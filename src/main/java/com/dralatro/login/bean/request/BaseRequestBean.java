/*
 * Base for request parameter beans that share the pkg and sign headers. Subclasses supply
 * getParams and inherit getHead, which recomputes the sign on each call.
 */
package com.dralatro.login.bean.request;

import adapter.leelibs.utils.LibUtils;

import com.dream.common.request.IRequestParams;
import com.dralatro.login.helper.AppHelper;
import com.dralatro.oneononetutor.config.BuildConfig;

import java.util.HashMap;

public abstract class BaseRequestBean implements IRequestParams {


    public BaseRequestBean() {

    }


    /**
     * The sign is the date string followed by MD5(MD5(pkg) + date), so a different date string
     * yields a different sign.
     */
    protected void createDefaultSign() {
        String signStr = LibUtils.stringToMD5(getPkg());
        String dateStr = AppHelper.getDate();
        signStr = LibUtils.stringToMD5(signStr + dateStr);
        setSign(dateStr + signStr);
    }

    public String getPkg() {
        return BuildConfig.APPLICATION_ID;
    }

    private String pkg;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    private String sign;

    @Override
    public HashMap getHead() {

        createDefaultSign();

        HashMap map = new HashMap();
        map.put("sign", getSign());
        map.put("pkg", getPkg());

        return map;
    }
}

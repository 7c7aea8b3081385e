/*
 * Carries the status shared by the response beans, a message and a response number, both marked
 * @Expose for Gson.
 */
package com.dralatro.lee.tracesplay.bean;

import com.google.gson.annotations.Expose;

public class BaseBean {
    @Expose
    protected String msg;
    @Expose
    protected int responseNo;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getResponseNo() {
        return responseNo;
    }

    public void setResponseNo(int responseNo) {
        this.responseNo = responseNo;
    }

    /**
     * Only a responseNo of exactly 0 gives true. An int field left unset is also 0, so a response
     * without that key reads as success.
     */
    public boolean isSuccess() {
        boolean ret = false;
        if(getResponseNo()== 0) {
            ret= true;
        }
        return ret;
    }

    @Override
    public String toString() {
        return "BaseBean{" +
                "responseNo=" + responseNo +
                ", msg='" + msg + '\'' +
                '}';
    }
}

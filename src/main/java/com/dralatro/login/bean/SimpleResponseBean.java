/*
 * Carries the two fields of a plain server reply, a message and a number, into which the upload
 * and user-info modification requests parse their responses.
 */
package com.dralatro.login.bean;

public class SimpleResponseBean {

    private  String  responseMsg;

    private int responseNo;

    public String getResponseMsg() {
        return responseMsg;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }

    public int getResponseNo() {
        return responseNo;
    }

    public void setResponseNo(int responseNo) {
        this.responseNo = responseNo;
    }
}

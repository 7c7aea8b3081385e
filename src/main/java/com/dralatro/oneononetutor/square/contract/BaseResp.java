/*
 * Holds the status pair that the three list responses here extend: a numeric responseNo and a
 * responseMsg text, both bound by Gson to their JSON keys. Because Gson's reflection walks
 * superclasses, both fields also appear in each subclass's JSON.
 */
package com.dralatro.oneononetutor.square.contract;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResp {
    @Expose
    @SerializedName("responseMsg")
    private String responseMsg;

    @Expose
    @SerializedName("responseNo")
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

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

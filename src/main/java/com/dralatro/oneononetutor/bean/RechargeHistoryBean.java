/*
 * Holds one parsed recharge-history response: an int status code, a message and the records Gson
 * reads from the F_list key. Callers check isSuccess before reading getList.
 */
package com.dralatro.oneononetutor.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RechargeHistoryBean {

    @Expose
    @SerializedName("responseMsg")
    private String responseMsg;
    @Expose
    @SerializedName("responseNo")
    private int responseNo;
    /**
     * Left null when the response has no F_list key, so a null check is needed before iterating.
     */
    @Expose
    @SerializedName("F_list")
    private ArrayList<RechargeHistoryList> list;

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

    public ArrayList<RechargeHistoryList> getList() {
        return list;
    }

    public void setList(ArrayList<RechargeHistoryList> list) {
        this.list = list;
    }

    /**
     * Only a status of exactly 0 counts as success; any other value, negative or positive, returns
     * false.
     */
    public boolean isSuccess() {
        return responseNo == 0;
    }

    @Override
    public String toString() {
        return "RechargeHistoryBean{" +
                "responseMsg='" + responseMsg + '\'' +
                ", responseNo=" + responseNo +
                ", list=" + list +
                '}';
    }
}

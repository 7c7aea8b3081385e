/*
 * Plain response holder with no Gson annotations, so the field names themselves are the JSON keys.
 * The list therefore reads from F_list.
 */
package com.dralatro.oneononetutor.bean;

import java.util.ArrayList;

public class ServerResp {

    private String responseMsg;
    /**
     * Status is an int here, left at 0 when the key is absent.
     */
    private int responseNo;
    private ArrayList<Good> F_list;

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

    public ArrayList<Good> getF_list() {
        return F_list;
    }

    public void setF_list(ArrayList<Good> F_list) {
        this.F_list = F_list;
    }
}

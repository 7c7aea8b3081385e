/*
 * Holds the status fields shared by server response beans and turns the numeric code into named
 * yes/no checks. Two code channels sit side by side: responseNo with responseMsg, read by most
 * checks, and errorcode with msg, read only by isSuccessBySearch. Each equality check compares
 * responseNo to one fixed value, so at most one of them is true at a time.
 */
package com.dralatro.login.bean.response;

public class BaseResponseBean {

    /**
     * Starts at -1000, which no named check matches: until a code is set, isSuccess and isFailed
     * return false while isFailed2 returns true.
     */
    private int responseNo = -1000;
    private String responseMsg;

    public boolean isSuccess(){
        return getResponseNo() == 0;
    }

    public boolean isFailed(){
        return getResponseNo() == -1;
    }

    public boolean isFailed2(){
        // True for any negative code, so it covers -1, every specific error from -2 to -18, and
        // the unset default -1000.
        return getResponseNo() < 0;
    }

    public boolean alreadyRegistered(){
        return getResponseNo() == -2;
    }

    public boolean errorPasswordType(){
        return getResponseNo() == -3;
    }

    public boolean canRegister(){
        return getResponseNo() == -4;
    }

    public boolean errorInPhoneOrPassword(){
        return getResponseNo() == -5;
    }

    public boolean errorSign(){
        return getResponseNo() == -6;
    }

    public boolean errorPackage(){
        return getResponseNo() == -7;
    }

    public boolean errorOldPassword(){
        return getResponseNo() == -8;
    }

    public boolean errorPassword(){
        return getResponseNo() == -9;
    }

    public boolean errorParams(){
        return getResponseNo() == -10;
    }

    public boolean nullSchool(){
        return getResponseNo() == -11;
    }

    public boolean invalidClassName(){
        return getResponseNo() == -12;
    }

    public boolean classNameAlreadyHave(){
        return getResponseNo() == -13;
    }

    public boolean nullClassName(){
        return getResponseNo() == -14;
    }

    public boolean outOfLimit(){
        return getResponseNo() == -15;
    }

    public boolean errorPhone(){
        return getResponseNo() == -16;
    }

    public boolean nullParams(){
        return getResponseNo() == -17;
    }

    public boolean errorToken(){
        return getResponseNo() == -18;
    }

    public boolean isSuccessBySearch(){
        return getResponseNoBySearch() == 0;
    }

    /**
     * Separate code read only through getResponseNoBySearch; it starts at 0, so isSuccessBySearch
     * is true until setErrorcode stores something else.
     */
    private int errorcode;

    public int getResponseNoBySearch(){
        return errorcode;
    }

    public void setErrorcode(int errorcode){
        this.errorcode = errorcode;
    }

    private String msg;

    public String getMsg() {
        // Never returns null: an unset msg reads as an empty string, while getResponseMsg returns
        // responseMsg exactly as stored.
        return msg == null ? "" : msg;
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

    public String getResponseMsg() {
        return responseMsg;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }
}

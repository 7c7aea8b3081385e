/*
 * Holds the status code and message text that Gson reads from a response, and the payload
 * subclasses in this package add fields on top. isSuccess tests the code against "0", and
 * getErrorMsg turns known negative codes into fixed Chinese texts for display.
 */
package com.dralatro.oneononetutor.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 网络请求返回的数据的基类，封装了返回码和信息
 */
public class BaseBean {

    /**
     * Kept as a string, so every check compares exact text: "0" counts as success, but "00" or "
     * 0" does not.
     */
    @SerializedName("responseNo")
    @Expose
    protected String responseNo;

    /**
     * The JSON key responseMsg lands in a field named msg, which is read and written through
     * getMsg and setMsg.
     */
    @SerializedName("responseMsg")
    @Expose
    protected String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getResponseNo() {
        return responseNo;
    }

    public void setResponseNo(String responseNo) {
        this.responseNo = responseNo;
    }

    /**
     * Each test puts the literal first, so a null responseNo falls through to 未知错误 instead of
     * throwing. For example, "-119" gives the not-enough-coins text, while "0", "-124" to "-126"
     * and any unlisted code all end in 未知错误. Some codes share a text: "-104" and "-114" give the
     * same message, as do "-116" and "-121".
     */
    public String getErrorMsg() {
        String error;
        if ("-1".equals(getResponseNo())) {
            error = "失败";
        } else if ("-101".equals(getResponseNo())) {
            error = "参数错误";
        } else if ("-102".equals(getResponseNo())) {
            error = "未激活";
        } else if ("-103".equals(getResponseNo())) {
            error = "在辅导中";
        } else if ("-104".equals(getResponseNo())) {
            error = "未登录菊风服务器";
        } else if ("-105".equals(getResponseNo())) {
            error = "辅导中";
        } else if ("-106".equals(getResponseNo())) {
            error = "老师不在线";
        } else if ("-107".equals(getResponseNo())) {
            error = "文件不能超出5M";
        } else if ("-108".equals(getResponseNo())) {
            error = "文件类型只能为jpg,png";
        } else if ("-109".equals(getResponseNo())) {
            error = "token已超时";
        } else if ("-110".equals(getResponseNo())) {
            error = "已在别处登录";
        } else if ("-111".equals(getResponseNo())) {
            error = "正在被其它人呼叫";
        } else if ("-112".equals(getResponseNo())) {
            error = "学生不在线";
        } else if ("-113".equals(getResponseNo())) {
            error = "老师未激活";
        } else if ("-114".equals(getResponseNo())) {
            error = "未登录菊风服务器";
        } else if ("-115".equals(getResponseNo())) {
            error = "老师未登录菊风服务器";
        } else if ("-116".equals(getResponseNo())) {
            error = "文件类型只能为zip";
        } else if ("-117".equals(getResponseNo())) {
            error = "文件不能超出50";
        } else if ("-118".equals(getResponseNo())) {
            error = "订单不存在";
        } else if ("-119".equals(getResponseNo())) {
            error = "用户金币不足本次辅导";
        } else if ("-120".equals(getResponseNo())) {
            error = "文件类型只能为log";
        } else if ("-121".equals(getResponseNo())) {
            error = "文件类型只能为zip";
        } else if ("-122".equals(getResponseNo())) {
            error = "今日已签到过";
        } else if ("-123".equals(getResponseNo())) {
            error = "奖券数量为空";
        }  else if ("-127".equals(getResponseNo())) {
            error = "预约已关闭";
        }else {
            error = "未知错误";
        }
        return error;
    }

    /**
     * 是否请求成功
     *
     * @return 请求成功和失败的判断
     */
    public boolean isSuccess() {
        // Because the literal comes first, a null code returns false rather than throwing; any
        // code other than "0" also means failure.
        return "0".equals(getResponseNo());
    }

    @Override
    public String toString() {
        return "BaseBean{" +
                "responseNo=" + responseNo +
                ", msg='" + msg + '\'' +
                '}';
    }
}

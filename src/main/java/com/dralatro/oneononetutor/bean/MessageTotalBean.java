/*
 * Carries message counters from the server: totals and unread totals, split between system
 * messages and question-and-answer messages. There are no setters, so within this class the fields
 * are filled only by Gson reading their F_ keys. A key that is missing reads as 0.
 */
package com.dralatro.oneononetutor.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageTotalBean extends BaseBean {
    /**
     * 系统消息总数
     */
    @Expose
    @SerializedName("F_sys_message_total")
    private int sysMessageTotal;

    /**
     * 系统未读消息总数
     */
    @Expose
    @SerializedName("F_sys_unread_message_total")
    private int sysUnReadMessageTotal;
    /**
     * 一问一答消息总数
     */
    @Expose
    @SerializedName("F_interlocution_message_total")
    private int QAMessageTotal;
    /**
     * 一问一答未读消息总数
     */
    @Expose
    @SerializedName("F_interlocution_unread_message_total")
    private int QAUnreadMessageTotal;

    public int getQAMessageTotal() {
        return QAMessageTotal;
    }

    public int getQAUnreadMessageTotal() {
        return QAUnreadMessageTotal;
    }

    public int getSysMessageTotal() {
        return sysMessageTotal;
    }

    public int getSysUnReadMessageTotal() {
        return sysUnReadMessageTotal;
    }
}

/*
 * Adds a message direction and a resend flag to the comment detail record; both fields carry
 * @Expose, so a Gson instance that filters on that annotation reads and writes them.
 */
package com.dralatro.yu.feekbackandcomment.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CommentChatDetailBean extends CommentDetailBean implements Serializable{
    public static final int MSG_FROM_CHAT = 0;//表示这个聊天是来自对方的
    public static final int MSG_SEND_CHAT = 1;//表示这个聊天是来自自己发送的
    @Expose
    int msgType;
    @Expose
    boolean isNeedResend;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public boolean isNeedResend() {
        return isNeedResend;
    }

    public void setIsNeedResend(boolean isNeedResend) {
        this.isNeedResend = isNeedResend;
    }

    @Override
    public String toString(){
        // Delegates to the parent, so msgType and isNeedResend never appear in the string.
        return super.toString();
    }
}

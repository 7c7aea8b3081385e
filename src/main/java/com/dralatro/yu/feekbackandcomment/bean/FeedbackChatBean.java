/*
 * Mutable holder for one chat row: the text, the sender icon path, a time string and the
 * direction, plus a resend flag. It has no Gson annotations and is filled through its constructor
 * and setters.
 */
package com.dralatro.yu.feekbackandcomment.bean;

/**
 *  用于显示在聊天列表中的对象，可以表示发过来的消息，也可以表示给对方的回复，也可以表示服务器未返回的消息。
 */
public class FeedbackChatBean {
    public static final int MSG_FROM_CHAT = 0;//表示这个聊天是来自对方的
    public static final int MSG_SEND_CHAT = 1;//表示这个聊天是来自自己发送的
    String sendTime;
    String sendContent;
    String userIconPath;
    int msgType;
    /**
     * The constructor does not set this field, so every new instance starts with false until
     * setIsNeedResend is called.
     */
    boolean isNeedResend;


    /**
     * The argument order differs from the field order: content, then icon path, then time.
     * Swapping two of these strings would still compile.
     */
    public FeedbackChatBean(String sendContent,String userIconPath,String sendTime,int msgType){
        this.sendContent = sendContent;
        this.userIconPath = userIconPath;
        this.sendTime = sendTime;
        // Expected to be MSG_FROM_CHAT (0) or MSG_SEND_CHAT (1); no range check is made here.
        this.msgType = msgType;
    }


    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getSendContent() {
        return sendContent;
    }

    public void setSendContent(String sendContent) {
        this.sendContent = sendContent;
    }

    public String getUserIconPath() {
        return userIconPath;
    }

    public void setUserIconPath(String userIconPath) {
        this.userIconPath = userIconPath;
    }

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
}

/*
 * Carries one message entry read by Gson: its creation time, command code, URI and text. Two
 * lookups turn the command code into display labels: a short category name for every code, and a
 * longer sentence for the question-and-answer codes only.
 */
package com.dralatro.oneononetutor.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseMessageDetailBean {

    @Expose
    @SerializedName("F_create_datetime")
    protected String createDateTime;

    @Expose
    @SerializedName("F_message_cmd")
    protected String messageCmd;

    /**
     * The JSON key is F_uri, but the value is stored and exposed under the name url.
     */
    @Expose
    @SerializedName("F_uri")
    protected String url;

    @Expose
    @SerializedName("F_message_text")
    protected String messageText;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getMessageCmd() {
        return messageCmd;
    }

    public void setMessageCmd(String messageCmd) {
        this.messageCmd = messageCmd;
    }

    /**
     * Starts from 通知, so a null or unknown code gets that label, and so do the five codes 604 to
     * 608. Only 601 to 603 and 501 to 503 get labels of their own, for example "502" gives 采纳.
     */
    public String getMessageCmdName(){
        String name = "通知";
        if ("608".equals(messageCmd)){
            name = "通知";
        } else if ("607".equals(messageCmd)){
            name = "通知";
        } else if ("606".equals(messageCmd)){
            name = "通知";
        } else if ("605".equals(messageCmd)){
            name = "通知";
        } else if ("604".equals(messageCmd)){
            name = "通知";
        } else if ("603".equals(messageCmd)){
            name = "活动";
        } else if ("602".equals(messageCmd)){
            name = "禁言";
        } else if ("601".equals(messageCmd)){
            name = "举报";
        } else if ("503".equals(messageCmd)){
            name = "追加";
        } else if ("502".equals(messageCmd)){
            name = "采纳";
        } else if ("501".equals(messageCmd)){
            name = "回答";
        }
        return name;
    }

    /**
     * Only "501", "502" and "503" produce a sentence. Every other code, null included, returns an
     * empty string, so a caller can test for emptiness to decide whether to show one.
     */
    public String getMessageTypeName(){
        String name = "";
        if ("503".equals(messageCmd)){
            name = "你回答的问题有了追加";
        } else if ("502".equals(messageCmd)){
            name = "你的回答被采纳了";
        } else if ("501".equals(messageCmd)){
            name = "你的问题有了新的回答";
        }
        return name;
    }
}

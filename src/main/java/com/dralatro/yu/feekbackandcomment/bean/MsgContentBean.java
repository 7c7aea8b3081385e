package com.dralatro.yu.feekbackandcomment.bean;

/**
 * One system message with its HTML body (SystemMessage/message/content). createdtime is the epoch
 * time in seconds, as text.
 */
public class MsgContentBean {
    String id;
    String title;
    String content;
    String createdtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatedtime() {
        return createdtime;
    }

    public void setCreatedtime(String createdtime) {
        this.createdtime = createdtime;
    }
}

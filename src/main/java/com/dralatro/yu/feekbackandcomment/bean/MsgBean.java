package com.dralatro.yu.feekbackandcomment.bean;

/**
 * A system message in the list (SystemMessage/message) and in the message table. time is the
 * epoch time in seconds, as text; isNew and delete are 0 or 1.
 */
public class MsgBean {
    int id;
    String title;
    String time;
    String content;
    int isNew;
    int delete;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }
}

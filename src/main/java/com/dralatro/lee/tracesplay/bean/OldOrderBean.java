/*
 * Maps an older order response on top of BaseBean's status: screen size, trace and audio URLs, a
 * picture list, teacher and user names, a start time and an audio start offset. Gson matches each
 * snake_case field name to the JSON key of the same spelling unless it is configured with another
 * naming policy.
 */
package com.dralatro.lee.tracesplay.bean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class OldOrderBean extends BaseBean{

    @Expose private String                  screen_size;
    @Expose private String                  trace_url;
    @Expose private String                  audio_url;
    /**
     * Stays null when the JSON has no pictures key, so callers of getPictures must handle null.
     */
    @Expose private ArrayList<PictureBean>  pictures;
    @Expose private String teacher_real_name;
    @Expose private String start_time;
    @Expose private String user_real_name;
    // 音频偏移
    @Expose private int start_offset;

    public String getScreen_size() {
        return screen_size;
    }

    public void setScreen_size(String screen_size) {
        this.screen_size = screen_size;
    }

    public String getTrace_url() {
        return trace_url;
    }

    public void setTrace_url(String trace_url) {
        this.trace_url = trace_url;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public ArrayList<PictureBean> getPictures() {
        return pictures;
    }

    public void setPictures(ArrayList<PictureBean> pictures) {
        this.pictures = pictures;
    }

    /**
     * The names, start time and offset have getters only, so they get values only from Gson or
     * reflection.
     */
    public String getTeacher_real_name() {
        return teacher_real_name;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getUser_real_name() {
        return user_real_name;
    }

    /**
     * Returns 0 when the JSON has no start_offset key.
     */
    public int getStart_offset() {
        return start_offset;
    }

    @Override
    public String toString() {
        // The text is labelled OrderBean and leaves out BaseBean's msg and responseNo.
        return "OrderBean{" +
                "screen_size='" + screen_size + '\'' +
                ", trace_url='" + trace_url + '\'' +
                ", audio_url='" + audio_url + '\'' +
                ", pictures=" + pictures  +
                ",start_time=" + start_time +
                ",teacher_real_name=" + teacher_real_name +
                ",user_real_name=" + user_real_name +
                ",start_offset=" + start_offset +
                '}';
    }
}

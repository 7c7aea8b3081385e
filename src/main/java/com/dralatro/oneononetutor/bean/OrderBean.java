package com.dralatro.oneononetutor.bean;

import com.google.gson.annotations.Expose;
import com.dralatro.lee.tracesplay.bean.PictureBean;

import java.util.ArrayList;

/**
 * Order data kept as received. screen_size stays a string, and the URLs and pictures are not
 * checked here.
 */
public class OrderBean extends BaseBean {
    @Expose
    private String screen_size;
    @Expose
    private String trace_url;
    @Expose
    private String audio_url;
    @Expose
    private ArrayList<PictureBean> pictures;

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
     * pictures is printed through each PictureBean's own toString.
     */
    @Override
    public String toString() {
        return "OrderBean{" +
                "screen_size='" + screen_size + '\'' +
                ", trace_url='" + trace_url + '\'' +
                ", audio_url='" + audio_url + '\'' +
                ", pictures=" + pictures +
                '}';
    }
}

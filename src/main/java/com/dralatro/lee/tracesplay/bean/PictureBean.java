/*
 * Wraps one picture URL, which Gson matches to the picture_url key; OldOrderBean holds a list of
 * these.
 */
package com.dralatro.lee.tracesplay.bean;

import com.google.gson.annotations.Expose;

public class PictureBean {

    @Expose private String picture_url;

    public PictureBean(String picture_url) {
        this.picture_url = picture_url;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }

    public String getPicture_url() {
        return picture_url;
    }
}

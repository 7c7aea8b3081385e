package com.dralatro.oneononetutor.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One banner of the home page: its picture and where a click leads (type 1 a web page at uri,
 * type 2 a screen of the app named by uri).
 */
public class BannerListDetailBean {
    @Expose
    @SerializedName("F_type")
    private int type;

    @Expose
    @SerializedName("F_uri")
    private String uri;

    @Expose
    @SerializedName("F_image_uri")
    private String imageUri;

    public int getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public String getImageUri() {
        return imageUri;
    }

    @Override
    public String toString() {
        return "BannerListDetailBean{" +
                "type=" + type +
                ", uri='" + uri + '\'' +
                ", imageUri='" + imageUri + '\'' +
                '}';
    }
}

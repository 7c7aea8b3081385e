package com.dralatro.oneononetutor.square.contract;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One supplement ("追问") the owner added to a question: text and/or a picture.
 */
public class QuestionClosely {
    @Expose
    @SerializedName("F_content_text")
    private String contentText;

    @Expose
    @SerializedName("F_content_image_url")
    private String contentImageUrl;

    public String getContentText() {
        return contentText;
    }

    public String getContentImageUrl() {
        return contentImageUrl;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

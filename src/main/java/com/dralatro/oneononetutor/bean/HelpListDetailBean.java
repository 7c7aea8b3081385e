/*
 * Gson fills one help topic from the help-list reply, mapping the server's F_-prefixed keys onto
 * fields; the list shows only the title, and a tap opens the uri.
 */
package com.dralatro.oneononetutor.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One help page: its title and the address of its content.
 */
public class HelpListDetailBean {
    /**
     * Read from the reply but used only by toString.
     */
    @Expose
    @SerializedName("F_help_id")
    private String helpId;

    @Expose
    @SerializedName("F_title")
    private String title;

    @Expose
    @SerializedName("F_uri")
    private String uri;

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public String toString() {
        return "HelpListDetailBean{" +
                "helpId='" + helpId + '\'' +
                ", title='" + title + '\'' +
                ", uri='" + uri + '\'' +
                '}';
    }
}

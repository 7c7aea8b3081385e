/*
 * Wraps the MessagePublicDetailBean items the server sends under F_list, next to the BaseBean
 * fields; the list is stored and returned as is, and is null when the key is missing.
 */
package com.dralatro.oneononetutor.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessagePublicListBean extends BaseBean{
    @Expose
    @SerializedName("F_list")
    List<MessagePublicDetailBean> mList;

    public List<MessagePublicDetailBean> getmList() {
        return mList;
    }

    public void setmList(List<MessagePublicDetailBean> mList) {
        this.mList = mList;
    }
}

/*
 * Wraps the message list the server returns under F_message_list, next to the BaseBean fields;
 * getmList hands back the same list object it holds, or null if the key was absent.
 */
package com.dralatro.oneononetutor.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageListBean extends BaseBean{
    @Expose
    @SerializedName("F_message_list")
    List<MessageDetailBean> mList;

    public List<MessageDetailBean> getmList() {
        return mList;
    }

    public void setmList(List<MessageDetailBean> mList) {
        this.mList = mList;
    }

    @Override
    public String toString() {
        return "MessageListBean{" +
                "mList=" + mList +
                '}';
    }
}

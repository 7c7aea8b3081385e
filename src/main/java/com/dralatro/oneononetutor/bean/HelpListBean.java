/*
 * Response body that adds the F_list array of help entries to the status code and message it
 * inherits from BaseBean.
 */
package com.dralatro.oneononetutor.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HelpListBean extends BaseBean{

    @Expose
    @SerializedName("F_list")
    private List<HelpListDetailBean> mList;

    public List<HelpListDetailBean> getmList() {
        return mList;
    }

    public void setmList(List<HelpListDetailBean> mList) {
        this.mList = mList;
    }

    /**
     * Prints only the list; responseNo and msg from the base class are not included.
     */
    @Override
    public String toString() {
        return "HelpListBean{" +
                "mList=" + mList +
                '}';
    }
}

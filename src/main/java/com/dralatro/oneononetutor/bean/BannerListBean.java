/*
 * Response body that adds the F_list array of banner entries to the status code and message
 * inherited from BaseBean.
 */
package com.dralatro.oneononetutor.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannerListBean extends BaseBean{

    @Expose
    @SerializedName("F_list")
    private List<BannerListDetailBean> mList;

    public List<BannerListDetailBean> getmList() {
        return mList;
    }

    public void setmList(List<BannerListDetailBean> mList) {
        this.mList = mList;
    }

    /**
     * Prints only the list; responseNo and msg from the base class are left out.
     */
    @Override
    public String toString() {
        return "HelpListBean{" +
                "mList=" + mList +
                '}';
    }
}

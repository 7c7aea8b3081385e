/*
 * Wraps a playback list response made of a response code, a message and a list of PlayBackBean
 * entries, and makes the whole response Parcelable. The Parcel layout is the int, then the string,
 * then a Parcelable array in which each element is written and read by PlayBackBean's own parcel
 * methods.
 */
package com.dralatro.oneononetutor.bean.oldapi;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class PlaybackListBean implements Parcelable {

    /**
     * 老师回访历史列表 返回数据
     */
    @Expose
    private ArrayList<PlayBackBean> orders;

    /**
     * 响应码
     */
    @Expose
    protected int responseNo;
    /**
     * 提示消息
     */
    @Expose
    protected String msg;

    /**
     * Reads in the order writeToParcel wrote: the int, the string, then the array. A null array
     * leaves orders null rather than an empty list.
     */
    public PlaybackListBean(Parcel parcel){
        this.responseNo = parcel.readInt();
        this.msg = parcel.readString();
        try {
            // PlayBackBean's class loader lets the framework find that class and its CREATOR to
            // rebuild each element.
            Parcelable[] retcList = parcel.readParcelableArray(PlayBackBean.class.getClassLoader());
            if (retcList != null) {
                if (this.orders == null) {
                    this.orders = new ArrayList<>();
                }
                // Copies the elements in order. For example, an array of 3 gives a list of 3
                // entries at indexes 0 to 2.
                for (int i = 0; i < retcList.length; i++) {
                    this.orders.add((PlayBackBean) retcList[i]);
                }
            }
        }catch(BadParcelableException e){
            Log.e("AllTeacherBean", "BadParcelableException");
        }
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.responseNo);
        parcel.writeString(this.msg);
        if (this.orders != null) {
            // The list is copied into an array because writeParcelableArray takes an array. For
            // example, 3 orders give an array of length 3.
            PlayBackBean[] arrTemp = new PlayBackBean[this.orders.size()];
            for (int j = 0; j < arrTemp.length; j++) {
                arrTemp[j] = this.orders.get(j);
            }
            // The flags i are passed on to each element's writeToParcel.
            parcel.writeParcelableArray(arrTemp, i);
        } else {
            // null marker so the reading constructor stays aligned
            parcel.writeParcelableArray((PlayBackBean[]) null, i);
        }
    }

    /**
     * The framework looks up this field by its exact name CREATOR.
     */
    public static final Creator<PlaybackListBean> CREATOR = new Creator<PlaybackListBean>() {
        public PlaybackListBean[] newArray(int i){return new PlaybackListBean[i];}
        public PlaybackListBean createFromParcel(Parcel parcel){return new PlaybackListBean(parcel);}
    };

    public ArrayList<PlayBackBean> getOrders() {
        return orders;
    }

    public void setOrders(ArrayList<PlayBackBean> orders) {
        this.orders = orders;
    }

    public int getResponseNo() {
        return responseNo;
    }

    public void setResponseNo(int responseNo) {
        this.responseNo = responseNo;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Starts with Object's default text and then shows only orders, so responseNo and msg are not
     * printed.
     */
    @Override
    public String toString() {
        return super.toString()+"  PlaybackListBean{" +
                "orders=" + orders +
                '}';
    }
}

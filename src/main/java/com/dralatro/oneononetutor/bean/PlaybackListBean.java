/*
 * Holds the playback list the server returns under F_list, together with its own responseNo and
 * responseMsg fields, and can be written to and rebuilt from an Android Parcel. writeToParcel
 * sends responseNo, msg and the sessions as a Parcelable array. The Parcel constructor reads them
 * back in that order, and each PlayBackBean is restored through its CREATOR.
 */
package com.dralatro.oneononetutor.bean;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlaybackListBean implements Parcelable {

    @Expose
    @SerializedName("F_list")
    private ArrayList<PlayBackBean> orders;

    /**
     * Declared here because this class does not extend BaseBean. It is an int, while the beans
     * extending BaseBean move responseNo through a Parcel as a string.
     */
    @Expose
    @SerializedName("responseNo")
    protected int responseNo;


    @Expose
    @SerializedName("responseMsg")
    protected String msg;

    public PlaybackListBean(Parcel in) {
        this.responseNo = in.readInt();
        this.msg = in.readString();
        // A BadParcelableException is logged and swallowed, leaving orders null; a non-null array
        // of any length, even 0, produces a list.
        try {
            Parcelable[] tmpList = in.readParcelableArray(PlayBackBean.class.getClassLoader());
            if (tmpList != null) {
                if (null == orders) {
                    orders = new ArrayList<>();
                }
                for (int i = 0; i < tmpList.length; ++i) {
                    orders.add((PlayBackBean) tmpList[i]);
                }
            }
        }
        catch (BadParcelableException e) {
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
        if (this.orders != null ) {
            PlayBackBean[ ] arrTemp = new PlayBackBean[this.orders.size( ) ];
            for (int nIndex = 0; nIndex < arrTemp.length; ++nIndex) {
                arrTemp[nIndex] = this.orders.get(nIndex);
            }
            parcel.writeParcelableArray(arrTemp, i);
        } else {
            // The cast only gives null an array type; a null array is written as its own marker
            // and read back as null.
            parcel.writeParcelableArray((PlayBackBean[]) null, i);
        }
    }

    public static final Creator<PlaybackListBean> CREATOR = new Creator<PlaybackListBean>() {
        @Override
        public PlaybackListBean createFromParcel(Parcel in) {
            return new PlaybackListBean(in);
        }

        @Override
        public PlaybackListBean[] newArray(int size) {
            return new PlaybackListBean[size];
        }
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

    @Override
    public String toString() {
        // super here is Object, so the prefix is the class name and hash code, not responseNo or
        // msg.
        return super.toString()+"  PlaybackListBean{orders="+orders+"}";
    }
}

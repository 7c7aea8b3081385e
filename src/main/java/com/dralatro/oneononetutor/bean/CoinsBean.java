/*
 * Carries the coin balance reply and can pass through a Parcel: writeToParcel writes coin,
 * responseNo and msg, and the Parcel constructor reads them back in that same order.
 */
package com.dralatro.oneononetutor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The student's coin balance (socket 103 reply), read from the F_coin key.
 */
public class CoinsBean extends BaseBean implements Parcelable {
    /**
     * Kept as a string; nothing here parses it into a number.
     */
    @Expose
    @SerializedName("F_coin")
    private String coin;

    /**
     * Read order is coin, responseNo, msg, matching writeToParcel.
     */
    public CoinsBean(Parcel in) {
        coin = in.readString();
        this.responseNo = in.readString();
        this.msg = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(coin);
        parcel.writeString(this.responseNo);
        parcel.writeString(this.msg);
    }

    /**
     * Parcelable needs this CREATOR field; the platform uses it to rebuild CoinsBean objects and
     * arrays of them from a Parcel.
     */
    public static final Creator<CoinsBean> CREATOR = new Creator<CoinsBean>() {
        @Override
        public CoinsBean[] newArray(int i) {
            return new CoinsBean[i];
        }

        @Override
        public CoinsBean createFromParcel(Parcel in) {
            return new CoinsBean(in);
        }
    };

    public String getCoin() {
        return coin;
    }

    @Override
    public String toString() {
        // msg is left out of this text.
        return "CoinsBean{" +
                "responseNo='" + responseNo + '\'' +
                ", coin='" + coin + '\'' +
                '}';
    }
}

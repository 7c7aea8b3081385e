/*
 * Carries the coin cost the server reports under costCoin, plus BaseBean's responseNo and msg, and
 * can be written to and rebuilt from an Android Parcel.
 */
package com.dralatro.oneononetutor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PayCoinBean extends BaseBean implements Parcelable{
    @Expose
    @SerializedName("costCoin")
    private int payCoin;

    public int getPayCoin() {
        return payCoin;
    }

    public void setPayCoin(int payCoin) {
        this.payCoin = payCoin;
    }

    /**
     * Reads payCoin first, then responseNo and msg, the same order writeToParcel uses, so the two
     * methods must change together. This is the only constructor.
     */
    public PayCoinBean(Parcel in){
        payCoin = in.readInt();
        this.responseNo = in.readString();
        this.msg = in.readString();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(payCoin);
        parcel.writeString(this.responseNo);
        parcel.writeString(this.msg);
    }

    /**
     * Prints only payCoin; responseNo and msg are left out.
     */
    @Override
    public String toString() {
        return "PayCoinBean{" +
                "PayCoinBean='" + payCoin + '\'' +
                '}';
    }

    public static final Creator<PayCoinBean> CREATOR = new Creator<PayCoinBean>() {

        @Override
        public PayCoinBean[] newArray(int i) {
            return new PayCoinBean[i];
        }

        @Override
        public PayCoinBean createFromParcel(Parcel in) {
            return new PayCoinBean(in);
        }
    };

}

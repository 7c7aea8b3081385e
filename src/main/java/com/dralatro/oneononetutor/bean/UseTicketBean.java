/*
 * Holds two ints read from the JSON keys F_coin and F_ticket_num and parcels them in that order.
 */
package com.dralatro.oneononetutor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UseTicketBean extends BaseBean implements Parcelable {

    @Expose
    @SerializedName("F_coin")
    private int coin;

    @Expose
    @SerializedName("F_ticket_num")
    private int tickNum;

    public static final Creator<UseTicketBean> CREATOR = new Creator<UseTicketBean>() {
        @Override
        public UseTicketBean createFromParcel(Parcel in) {
            return new UseTicketBean(in);
        }

        @Override
        public UseTicketBean[] newArray(int size) {
            return new UseTicketBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only coin and tickNum are written. The inherited BaseBean fields are not, so an instance
     * rebuilt by the Parcel constructor carries BaseBean's initial values for them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(coin);
        dest.writeInt(tickNum);
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getTickNum() {
        return tickNum;
    }

    public void setTickNum(int tickNum) {
        this.tickNum = tickNum;
    }

    /**
     * Reads coin before tickNum, mirroring writeToParcel. It is protected, so outside this package
     * and its subclasses only CREATOR reaches it.
     */
    protected UseTicketBean(Parcel in) {
        coin = in.readInt();
        tickNum = in.readInt();
    }

    @Override
    public String toString() {
        return super.toString() + "UseTicketBean {" +
                "coin=" + coin +
                "'ticketNum=" + tickNum +
                '}';
    }
}

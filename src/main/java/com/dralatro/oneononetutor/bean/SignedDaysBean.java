/*
 * Summary of days already signed in: Gson fills five counters and a today flag, and the Parcelable
 * methods copy those six ints through a Parcel. writeToParcel and the Parcel constructor share one
 * fixed order: presentCoin, signDaysTotal, signTotalCoin, ticketTotal, ticketTotalCoin,
 * todaySignin. A change to either method must be matched in the other. Inherited BaseBean fields
 * are not parceled.
 */
package com.dralatro.oneononetutor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 返回已签到天数相关数据
 */
public class SignedDaysBean extends BaseBean implements Parcelable {

    @Expose
    @SerializedName("F_present_coin")
    private int presentCoin;
    /**
     * Filled from F_sign_day_total, the same key that SignBean maps to signDayTotal.
     */
    @Expose
    @SerializedName("F_sign_day_total")
    private int signDaysTotal;
    @Expose
    @SerializedName("F_sign_total_coin")
    private int signTotalCoin;
    @Expose
    @SerializedName("F_ticket_total")
    private int ticketTotal;
    @Expose
    @SerializedName("F_ticket_total_coin")
    private int ticketTotalCoin;
    /**
     * Stored as the raw int and parceled unchanged; only isTodaySignin turns it into a boolean.
     */
    @Expose
    @SerializedName("F_today_signin")
    private int todaySignin;

    /**
     * Reads by position, so the sixth int is always todaySignin. A new field must go at the same
     * position in both this constructor and writeToParcel.
     */
    protected SignedDaysBean(Parcel in) {
        presentCoin = in.readInt();
        signDaysTotal = in.readInt();
        signTotalCoin = in.readInt();
        ticketTotal = in.readInt();
        ticketTotalCoin = in.readInt();
        todaySignin = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(presentCoin);
        dest.writeInt(signDaysTotal);
        dest.writeInt(signTotalCoin);
        dest.writeInt(ticketTotal);
        dest.writeInt(ticketTotalCoin);
        dest.writeInt(todaySignin);
    }

    public static final Parcelable.Creator<SignedDaysBean> CREATOR = new Parcelable.Creator<SignedDaysBean>() {
        @Override
        public SignedDaysBean createFromParcel(Parcel in) {
            return new SignedDaysBean(in);
        }

        @Override
        public SignedDaysBean[] newArray(int size) {
            return new SignedDaysBean[size];
        }
    };

    public int getPresentCoin() {
        return presentCoin;
    }

    public void setPresentCoin(int presentCoin) {
        this.presentCoin = presentCoin;
    }

    public int getSignDaysTotal() {
        return signDaysTotal;
    }

    public void setSignDaysTotal(int signDaysTotal) {
        this.signDaysTotal = signDaysTotal;
    }

    public int getSignTotalCoin() {
        return signTotalCoin;
    }

    public void setSignTotalCoin(int signTotalCoin) {
        this.signTotalCoin = signTotalCoin;
    }

    public int getTicketTotal() {
        return ticketTotal;
    }

    public void setTicketTotal(int ticketTotal) {
        this.ticketTotal = ticketTotal;
    }

    public int getTicketTotalCoin() {
        return ticketTotalCoin;
    }

    public void setTicketTotalCoin(int ticketTotalCoin) {
        this.ticketTotalCoin = ticketTotalCoin;
    }

    public boolean isTodaySignin() {
        // Only the value 1 means signed in today; 0, a missing key or any other number returns
        // false.
        return todaySignin == 1;
    }

    /**
     * The setter takes the raw int, not a boolean, so pass 1 to mark today as signed.
     */
    public void setTodaySignin(int todaySignin) {
        this.todaySignin = todaySignin;
    }

    @Override
    public String toString() {
        // Prints todaySignin as its raw int, after the ticket total.
        return super.toString() + "SignedDaysBean{F_present_coin=" + presentCoin + "'F_sign_day_total=" + signDaysTotal +
                "'F_ticket_total=" + ticketTotal + "'F_today_signin=" + todaySignin + "'F_sign_total_coin=" + signTotalCoin +
                "'F_ticket_total_coin=" + ticketTotalCoin + "}";
    }
}

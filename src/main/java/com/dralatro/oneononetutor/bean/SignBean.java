/*
 * Holds the result of a sign-in: Gson fills six coin and day counters from the response, and the
 * Parcelable methods carry them between Android components. The Parcel layout is a fixed sequence
 * of six ints. The Parcel constructor must read them in the order writeToParcel writes them, which
 * starts with presentCoin rather than following declaration order. Inherited BaseBean fields are
 * not written, so a parceled copy keeps only these counters.
 */
package com.dralatro.oneononetutor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 签到成功 返回相关数据
 */
public class SignBean extends BaseBean implements Parcelable {

    @Expose
    @SerializedName("F_sign_coin")
    private int signCoin;
    @Expose
    @SerializedName("F_present_coin")
    private int presentCoin;
    @Expose
    @SerializedName("F_sign_day_total")
    private int signDayTotal;
    @Expose
    @SerializedName("F_sign_ticket")
    private int signTicket;
    @Expose
    @SerializedName("F_sign_total_coin")
    private int signTotalCoin;
    @Expose
    @SerializedName("F_ticket_total_coin")
    private int ticketTotalCoin;

    /**
     * Reads the ints by position; swapping any two lines here without the same change in
     * writeToParcel would silently put values in the wrong fields.
     */
    protected SignBean(Parcel in) {
        presentCoin = in.readInt();
        signCoin = in.readInt();
        signDayTotal = in.readInt();
        signTicket = in.readInt();
        signTotalCoin = in.readInt();
        ticketTotalCoin = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(presentCoin);
        dest.writeInt(signCoin);
        dest.writeInt(signDayTotal);
        dest.writeInt(signTicket);
        dest.writeInt(signTotalCoin);
        dest.writeInt(ticketTotalCoin);
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an array
     * of nulls.
     */
    public static final Parcelable.Creator<SignBean> CREATOR = new Parcelable.Creator<SignBean>() {
        @Override
        public SignBean createFromParcel(Parcel in) {
            return new SignBean(in);
        }

        @Override
        public SignBean[] newArray(int size) {
            return new SignBean[size];
        }
    };

    public int getTicketTotalCoin() {
        return ticketTotalCoin;
    }

    public void setTicketTotalCoin(int ticketTotalCoin) {
        this.ticketTotalCoin = ticketTotalCoin;
    }

    public int getPresentCoin() {
        return presentCoin;
    }

    public void setPresentCoin(int presentCoin) {
        this.presentCoin = presentCoin;
    }

    public int getSignCoin() {
        return signCoin;
    }

    public void setSignCoin(int signCoin) {
        this.signCoin = signCoin;
    }

    public int getSignDayTotal() {
        return signDayTotal;
    }

    public void setSignDayTotal(int signDayTotal) {
        this.signDayTotal = signDayTotal;
    }

    public int getSignTicket() {
        return signTicket;
    }

    public void setSignTicket(int signTicket) {
        this.signTicket = signTicket;
    }

    public int getSignTotalCoin() {
        return signTotalCoin;
    }

    public void setSignTotalCoin(int signTotalCoin) {
        this.signTotalCoin = signTotalCoin;
    }

    @Override
    public String toString() {
        // Prepends the BaseBean string, then lists each counter under its JSON key.
        return super.toString() + "SianDaysBean{ F_present_coin=" + presentCoin + "'F_sign_coin=" + signCoin +
                "'F_sign_day_total=" + signDayTotal + "'F_sign_ticket=" + signTicket + "'F_sign_total_coin=" + signTotalCoin +
                "'F_ticket_total_coin=" + ticketTotalCoin + "}";
    }
}

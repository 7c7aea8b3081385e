/*
 * One coin transaction for a student: amount, creation time, numeric type and description, filled
 * by Gson or restored from a Parcel. writeToParcel and the Parcel constructor share the order
 * coin, createDateTime, type, description. Because that order mixes ints and strings, each read
 * must use the matching int or string call. getTypeDesc maps the numeric type to a Chinese label
 * for display and does not use the description field.
 */
package com.dralatro.oneononetutor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 学生金币历史记录
 */
public class StudentCoinHistoryBean implements Parcelable {

    /**
     * Kept exactly as sent; nothing here adjusts it according to the type.
     */
    @Expose
    @SerializedName("F_coin")
    private int coin;
    /**
     * Text timestamp, stored and parceled as is. A null value is carried through by writeString
     * and readString.
     */
    @Expose
    @SerializedName("F_create_datetime")
    private String createDateTime;
    @Expose
    @SerializedName("F_type")
    private int type;
    @Expose
    @SerializedName("F_description")
    private String description;

    /**
     * Reads the four values by position, in the order writeToParcel wrote them. A string read
     * where an int was written would misalign every later field.
     */
    public StudentCoinHistoryBean(Parcel in) {
        coin = in.readInt();
        createDateTime = in.readString();
        type = in.readInt();
        description = in.readString();
    }

    /**
     * The no-arg constructor lets Gson create instances before filling the fields.
     */
    public StudentCoinHistoryBean() {
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(coin);
        parcel.writeString(createDateTime);
        parcel.writeInt(type);
        parcel.writeString(description);
    }

    public static final Parcelable.Creator<StudentCoinHistoryBean> CREATOR = new Creator<StudentCoinHistoryBean>() {
        @Override
        public StudentCoinHistoryBean[] newArray(int size) {
            return new StudentCoinHistoryBean[size];
        }

        @Override
        public StudentCoinHistoryBean createFromParcel(Parcel parcel) {
            return new StudentCoinHistoryBean(parcel);
        }
    };

    /**
     * 1:辅导消费
     * 2:注册赠送
     * 3:支付宝充值
     * 4:微信充值
     * 5:签到
     * 6:抽奖
     * 7:分享
     * 8:升级赠送
     * 9:支付宝充值赠送
     * 10:首次提问赠送
     * 11:首次回答赠送
     * 12:首次回答被采纳赠送
     * 13:微信充值赠送
     * 14:支付宝充值50赠送10
     * 15:支付宝充值100赠送25
     * 16:微信充50赠送10
     * 17:微信充100赠送25
     */
    public String getTypeDesc() {
        // Default label for any type outside 1 to 17, including 0 when F_type is missing. For
        // example, type 5 yields "签到" and type 18 keeps "未知类型".
        String desc = "未知类型";
        switch (type) {
            case 1:
                desc = "辅导消费";
                break;
            case 2:
                desc = "注册赠送";
                break;
            case 3:
                desc = "支付宝充值";
                break;
            case 4:
                desc = "微信充值";
                break;
            case 5:
                desc = "签到";
                break;
            case 6:
                desc = "抽奖";
                break;
            case 7:
                desc = "分享";
                break;
            case 8:
                desc = "升级赠送";
                break;
            case 9:
                desc = "支付宝充值赠送";
                break;
            case 10:
                desc = "首次提问赠送";
                break;
            case 11:
                desc = "首次回答赠送";
                break;
            case 12:
                desc = "首次回答被采纳赠送";
                break;
            case 13:
                desc = "微信充值赠送";
                break;
            case 14:
                desc = "支付宝充值50赠送10";
                break;
            case 15:
                desc = "支付宝充值100赠送25";
                break;
            case 16:
                desc = "微信充50赠送10";
                break;
            case 17:
                desc = "微信充100赠送25";
                break;
        }
        return desc;
    }

    @Override
    public String toString() {
        // Prints the raw type number, not its label.
        return "StudentCoinHistoryBean{" +
                "coin=" + coin +
                ", createDateTime='" + createDateTime + '\'' +
                ", type=" + type +
                ", description='" + description + '\'' +
                '}';
    }
}

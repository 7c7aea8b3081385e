/*
 * Describes a purchasable item and moves it between Android components as a Parcelable.
 * writeToParcel writes the id as an int and then the six string fields in declaration order, and
 * CREATOR reads them back in that same order into a fresh instance. isNormalRecharge classifies
 * the item by its type string.
 */
package com.dralatro.oneononetutor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Good implements Parcelable {

    private int F_goods_id;
    private String F_goods_name;
    private String F_goods_desc1;
    private String F_goods_desc2;
    /**
     * Coin amount and price stay as raw strings; nothing here parses or checks them as numbers.
     */
    private String F_goods_coin;
    private String F_goods_unit_price;//金额
    private String F_goods_type;//货物类型
    /**
     * Reads must mirror writeToParcel one for one. All six fields after the id are strings, so
     * swapping two readString calls would not fail; it would quietly move values into the wrong
     * fields.
     */
    public static final Creator<Good> CREATOR = new Creator<Good>() {
        @Override
        public Good createFromParcel(Parcel source) {
            Good info = new Good();
            info.F_goods_id = source.readInt();
            info.F_goods_name = source.readString();
            info.F_goods_desc1 = source.readString();
            info.F_goods_desc2 = source.readString();
            info.F_goods_coin = source.readString();
            info.F_goods_unit_price = source.readString();
            info.F_goods_type = source.readString();
            return info;
        }

        @Override
        public Good[] newArray(int size) {
            return new Good[size];
        }
    };

    public int getF_goods_id() {
        return F_goods_id;
    }

    public void setF_goods_id(int f_goods_id) {
        F_goods_id = f_goods_id;
    }

    public String getF_goods_name() {
        return F_goods_name;
    }

    public void setF_goods_name(String f_goods_name) {
        F_goods_name = f_goods_name;
    }

    public String getF_goods_desc1() {
        return F_goods_desc1;
    }

    public void setF_goods_desc1(String f_goods_desc1) {
        F_goods_desc1 = f_goods_desc1;
    }

    public String getF_goods_desc2() {
        return F_goods_desc2;
    }

    public void setF_goods_desc2(String f_goods_desc2) {
        F_goods_desc2 = f_goods_desc2;
    }

    public String getF_goods_coin() {
        return F_goods_coin;
    }

    public void setF_goods_coin(String f_goods_coin) {
        F_goods_coin = f_goods_coin;
    }

    public String getF_goods_unit_price() {
        return F_goods_unit_price;
    }

    public void setF_goods_unit_price(String f_goods_unit_price) {
        F_goods_unit_price = f_goods_unit_price;
    }

    /**
     * Putting the literal first means a null type returns false rather than throwing, and any type
     * other than "0" also returns false.
     */
    public boolean isNormalRecharge(){
        //充值货物类型"0"代表普通
        return "0".equals(getF_goods_type());
    }

    public String getF_goods_type() {
        return F_goods_type;
    }

    public void setF_goods_type(String f_goods_type) {
        F_goods_type = f_goods_type;
    }

    @Override
    public String toString() {
        return "Good{" +
                "F_goods_id=" + F_goods_id +
                ", F_goods_name='" + F_goods_name + '\'' +
                ", F_goods_desc1='" + F_goods_desc1 + '\'' +
                ", F_goods_desc2='" + F_goods_desc2 + '\'' +
                ", F_goods_coin='" + F_goods_coin + '\'' +
                ", F_goods_unit_price='" + F_goods_unit_price + '\'' +
                ", F_goods_type='" + F_goods_type + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero signals that no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(F_goods_id);
        dest.writeString(F_goods_name);
        dest.writeString(F_goods_desc1);
        dest.writeString(F_goods_desc2);
        dest.writeString(F_goods_coin);
        dest.writeString(F_goods_unit_price);
        dest.writeString(F_goods_type);
    }
}

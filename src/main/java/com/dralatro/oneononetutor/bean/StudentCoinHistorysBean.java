/*
 * Coin-history response: the F_list records plus the inherited status code and message. It parcels
 * as two strings, responseNo then msg, followed by one Parcelable array of StudentCoinHistoryBean.
 * The Parcel constructor reads them back in that order and rebuilds the list. Unlike the sign-in
 * beans, this class sends its BaseBean fields through the Parcel.
 */
package com.dralatro.oneononetutor.bean;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 学生金币历史记录
 */
public class StudentCoinHistorysBean extends BaseBean implements Parcelable {
    @Expose
    @SerializedName("F_list")
    private ArrayList<StudentCoinHistoryBean> lists;

    public ArrayList<StudentCoinHistoryBean> getLists() {
        return lists;
    }

    public void setLists(ArrayList<StudentCoinHistoryBean> lists) {
        this.lists = lists;
    }

    @Override
    public String toString() {
        // Leaves out the inherited status code and message; only the list is printed.
        return "StudentCoinHistorysBean{" +
                "lists=" + lists +
                '}';
    }

    public StudentCoinHistorysBean(Parcel in) {
        // Both inherited fields are read as strings before the array, matching the first two
        // writes in writeToParcel.
        responseNo = in.readString();
        msg = in.readString();
        try {
            // If this read fails, the error is logged and swallowed, so lists stays null while
            // responseNo and msg keep the values already read.
            Parcelable[] tmpList = in.readParcelableArray(StudentCoinHistoryBean.class.getClassLoader());
            if (tmpList != null) {
                if (lists == null) {
                    lists = new ArrayList<>();
                }
                for (int loopIndex = 0; loopIndex < tmpList.length; ++loopIndex) {
                    // Elements keep the order in which they were written.
                    lists.add((StudentCoinHistoryBean) tmpList[loopIndex]);
                }
            }
        } catch (BadParcelableException e) {
            Log.e("AllTeacherBean", "BadParcelableException");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The status fields are written first; moving them after the array would break the
        // constructor's reads by position.
        parcel.writeString(responseNo);
        parcel.writeString(msg);
        // A null list is written as a null array. Otherwise the list is copied into an array,
        // because writeParcelableArray takes one.
        if (lists != null) {
            StudentCoinHistoryBean[] arrTemp = new StudentCoinHistoryBean[lists.size()];
            for (int loopIndex = 0; loopIndex < arrTemp.length; ++loopIndex) {
                arrTemp[loopIndex] = lists.get(loopIndex);
            }
            parcel.writeParcelableArray(arrTemp, flags);
        } else {
            parcel.writeParcelableArray((StudentCoinHistoryBean[]) null, flags);
        }
    }

    public static final Parcelable.Creator<StudentCoinHistorysBean> CREATOR = new Creator<StudentCoinHistorysBean>() {
        @Override
        public StudentCoinHistorysBean[] newArray(int size) {
            return new StudentCoinHistorysBean[size];
        }

        @Override
        public StudentCoinHistorysBean createFromParcel(Parcel parcel) {
            return new StudentCoinHistorysBean(parcel);
        }
    };
}

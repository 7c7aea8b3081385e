/*
 * Wraps a list of WinningStudentBean items read from the JSON key F_list and parcels only that
 * list, as a Parcelable array. Inherited BaseBean fields are not written, so they are absent from
 * any copy rebuilt from a parcel.
 */
package com.dralatro.oneononetutor.bean;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WinningListBean extends BaseBean implements Parcelable{

    @Expose
    @SerializedName("F_list")
    private ArrayList<WinningStudentBean> list;

    public static final Creator<WinningListBean> CREATOR = new Creator<WinningListBean>() {
        @Override
        public WinningListBean createFromParcel(Parcel in) {
            return new WinningListBean(in);
        }

        @Override
        public WinningListBean[] newArray(int size) {
            return new WinningListBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // With a null list, a null array is written.
        if (list != null) {
            // Elements are copied in list order, so the reader gets them back in the same order.
            WinningStudentBean[] arrTemp = new WinningStudentBean[list.size()];
            for (int i=0; i<arrTemp.length; i++) {
                arrTemp[i] = list.get(i);
            }
            dest.writeParcelableArray(arrTemp, flags);
        } else {
            dest.writeParcelableArray((WinningStudentBean[]) null, flags);
        }
    }
    /**
     * Reads the single array that writeToParcel wrote. A null array leaves list null. A
     * BadParcelableException is logged under the tag WinningStudentBean and also leaves list null.
     */
    protected WinningListBean(Parcel in) {
        try {
            Parcelable[] tmpList = in.readParcelableArray(WinningStudentBean.class.getClassLoader());
            if (tmpList != null) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                for (int i=0; i<tmpList.length; i++) {
                    list.add((WinningStudentBean) tmpList[i]);
                }
            }
        } catch (BadParcelableException e) {
            Log.e("WinningStudentBean", "BadParcelableException");
        }
    }

    public ArrayList<WinningStudentBean> getList() {
        return list;
    }

    /**
     * Keeps the given list by reference. Passing null makes the next parcel carry a null array.
     */
    public void setList(ArrayList<WinningStudentBean> signedUserList) {
        this.list = signedUserList;
    }

    @Override
    public String toString() {
        return super.toString() + "WinningListBean{" + "WinningStudent=" + list + '}';
    }
}

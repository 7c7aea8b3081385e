/*
 * Wraps a list of TeacherShowDetail items read from the JSON key F_list, alongside responseNo and
 * msg inherited from BaseBean. Parceling writes responseNo, msg and then the list as a Parcelable
 * array. The Parcel constructor reads them back in that order, so the three steps must stay
 * aligned.
 */
package com.dralatro.oneononetutor.bean;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TeacherShowBean extends BaseBean implements Parcelable {

    @Expose
    @SerializedName("F_list")
    ArrayList<TeacherShowDetail> mList;

    public static final Creator<TeacherShowBean> CREATOR = new Creator<TeacherShowBean>() {
        @Override
        public TeacherShowBean[] newArray(int size) {
            return new TeacherShowBean[size];
        }

        @Override
        public TeacherShowBean createFromParcel(Parcel in) {
            return new TeacherShowBean(in);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(responseNo);
        dest.writeString(msg);
        // With a null list, a null array follows msg in the parcel.
        if (mList != null) {
            // The list is copied into an array because writeParcelableArray takes an array. Each
            // element is written with its class name, so the reader can find its CREATOR.
            TeacherShowDetail[] arrTemp = new TeacherShowDetail[mList.size()];
            for (int i=0; i<arrTemp.length; i++) {
                arrTemp[i] = mList.get(i);
            }
            dest.writeParcelableArray(arrTemp, flags);
        } else {
            dest.writeParcelableArray((TeacherShowDetail[]) null, flags);
        }
    }

    /**
     * A null array leaves mList null rather than empty, matching what was written. If
     * unmarshalling throws BadParcelableException, the error is logged and mList also stays null,
     * while responseNo and msg keep the values already read.
     */
    public TeacherShowBean(Parcel in) {
        responseNo = in.readString();
        msg = in.readString();
        try {
            Parcelable[] tmpList = in.readParcelableArray(TeacherShowDetail.class.getClassLoader());
            if (tmpList != null) {
                if (mList == null) {
                    mList = new ArrayList<>();
                }
                for (int i=0; i<tmpList.length; i++) {
                    mList.add((TeacherShowDetail)tmpList[i]);
                }
            }
        } catch (BadParcelableException e) {
            Log.e("AllTeacherBean", "BadParcelableException");
        }
    }

    /**
     * Returns the list itself, so changes by the caller show up in the next parcel.
     */
    public ArrayList<TeacherShowDetail> getmList() {
        return mList;
    }

    public void setmList(ArrayList<TeacherShowDetail> mList) {
        this.mList = mList;
    }

    public TeacherShowBean() {}
}

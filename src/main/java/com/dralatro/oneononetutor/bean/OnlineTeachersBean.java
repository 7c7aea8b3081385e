/*
 * Holds the server's list of all online teachers with a teacherVersion number, on top of
 * BaseBean's responseNo and msg, and lets the whole response travel in an Android Parcel.
 * writeToParcel writes responseNo, msg, teacherVersion and then the teachers as a Parcelable
 * array. The Parcel constructor reads them back in that order, with each element restored through
 * OnlineTeacherBean's CREATOR.
 */
package com.dralatro.oneononetutor.bean;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OnlineTeachersBean extends BaseBean implements Parcelable {
    @Expose
    @SerializedName("allOnlineTeacherList")
    private ArrayList<OnlineTeacherBean> teachers;
    @Expose
    @SerializedName("teacherVersion")
    private int teacherVersion;

    public OnlineTeachersBean() {}

    /**
     * Reads responseNo, then msg, then teacherVersion, then the teacher array, matching the write
     * order. If the array
     * reads back as null, teachers stays null rather than becoming an empty list.
     */
    public OnlineTeachersBean(Parcel in) {
        this.responseNo = in.readString();
        this.msg = in.readString();
        this.teacherVersion = in.readInt();
        // If an element cannot be rebuilt, the exception is logged and swallowed, so the object is
        // still returned with its header fields set and teachers left null.
        try {
            Parcelable[] tmpList = in.readParcelableArray(OnlineTeacherBean.class.getClassLoader());
            if (tmpList != null) {
                // teachers is always null at this point in a new object, so a list is created
                // whenever the array is non-null; an array of length 0 gives an empty list.
                if (null == teachers) {
                    teachers = new ArrayList<>();
                }
                for (int i = 0; i < tmpList.length; ++i) {
                    teachers.add((OnlineTeacherBean) tmpList[i]);
                }
            }
        }
        catch (BadParcelableException e) {
            Log.e("AllTeacherBean", "BadParcelableException");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.responseNo);
        parcel.writeString(this.msg);
        parcel.writeInt(this.teacherVersion);
        if (this.teachers != null ) {
            // The list is copied into an array because writeParcelableArray takes an array;
            // element order is kept, so index 0 comes back as index 0.
            OnlineTeacherBean[] arrTemp = new OnlineTeacherBean[this.teachers.size() ];
            for (int nIndex = 0; nIndex < arrTemp.length; ++nIndex) {
                arrTemp[nIndex] = this.teachers.get(nIndex);
            }
            parcel.writeParcelableArray(arrTemp, i);
        } else {
            // Writing null still takes a slot in the stream, so the reader gets a null array back
            // and the values after it stay aligned.
            parcel.writeParcelableArray(null, i);
        }
    }

    public static final Creator<OnlineTeachersBean> CREATOR = new Creator<OnlineTeachersBean>() {
        @Override
        public OnlineTeachersBean createFromParcel(Parcel in) {
            return new OnlineTeachersBean(in);
        }

        @Override
        public OnlineTeachersBean[] newArray(int size) {
            return new OnlineTeachersBean[size];
        }
    };

    @Override
    public String toString() {
        return "OnlineTeachersBean{" +
                "teachers=" + teachers +
                ", teacherVersion=" + teacherVersion +
                '}';
    }

    public int getTeacherVersion() {
        return teacherVersion;
    }

    public void setTeacherVersion(int teacherVersion) {
        this.teacherVersion = teacherVersion;
    }

    public ArrayList<OnlineTeacherBean> getList() {
        return teachers;
    }

    public void setList(ArrayList<OnlineTeacherBean> list) {
        this.teachers = list;
    }
}

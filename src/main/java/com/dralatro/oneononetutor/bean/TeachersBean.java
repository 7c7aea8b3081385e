/*
 * Carries the teacher list and its teacherVersion number from the JSON keys allTeacherInfo and
 * teacherVersion, with responseNo and msg inherited from BaseBean. writeToParcel writes these
 * values in a fixed sequence that the Parcel constructor reads back unchanged. The list is rebuilt
 * from a TeacherBean array loaded through TeacherBean's class loader, so each element goes through
 * TeacherBean's own Parcel constructor.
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
 * Teacher list response. responseNo, msg, teacherVersion and the teachers array go into the
 * parcel.
 */
public class TeachersBean extends BaseBean implements Parcelable {

    @Expose
    @SerializedName("teacherVersion")
    private int teacherVersion;

    @Expose
    @SerializedName("allTeacherInfo")
    private ArrayList<TeacherBean> teachers;

    public static final Creator<TeachersBean> CREATOR = new Creator<TeachersBean>() {
        @Override
        public TeachersBean[] newArray(int size) {
            return new TeachersBean[size];
        }

        @Override
        public TeachersBean createFromParcel(Parcel in) {
            return new TeachersBean(in);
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
        dest.writeInt(teacherVersion);
        // With a null list, a null array follows teacherVersion in the parcel.
        if (teachers != null) {
            // Elements are copied in list order, so the rebuilt list keeps the same order.
            TeacherBean[] arrTemp = new TeacherBean[teachers.size()];
            for (int i=0; i<arrTemp.length; i++) {
                arrTemp[i] = teachers.get(i);
            }
            dest.writeParcelableArray(arrTemp, flags);
        } else {
            dest.writeParcelableArray(null, flags);
        }
    }

    /**
     * A null array leaves teachers null. On BadParcelableException the read is abandoned after a
     * log line, so teachers stays null while responseNo, msg and teacherVersion keep the values
     * already read.
     */
    public TeachersBean(Parcel in) {
        responseNo = in.readString();
        msg = in.readString();
        teacherVersion = in.readInt();
        try {
            Parcelable[] tmpList = in.readParcelableArray(TeacherBean.class.getClassLoader());
            if (tmpList != null) {
                if (teachers == null) {
                    teachers = new ArrayList<>();
                }
                for (int i=0; i<tmpList.length; i++) {
                    teachers.add((TeacherBean)tmpList[i]);
                }
            }
        } catch (BadParcelableException e) {
            Log.e("AllTeacherBean", "BadParcelableException");
        }
    }

    public TeachersBean() {
    }

    /**
     * Prefixes BaseBean's own text. teacherVersion is not printed.
     */
    @Override
    public String toString() {
        return super.toString() + "TeachersBean{" +
                "teachers=" + teachers +
                '}';
    }

    public int getTeacherVersion() {
        return teacherVersion;
    }

    public void setTeacherVersion(int teacherVersion) {
        this.teacherVersion = teacherVersion;
    }

    /**
     * Reads and writes the inherited msg field directly.
     */
    @Override
    public String getMsg() {
        return msg;
    }

    @Override
    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns the list itself, not a copy, so the caller's changes reach the next parcel or
     * toString.
     */
    public ArrayList<TeacherBean> getList() {
        return teachers;
    }

    public void setList(ArrayList<TeacherBean> list) {
        this.teachers = list;
    }
}

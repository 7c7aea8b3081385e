/*
 * Carries a fragment's class name, title and optional argument Bundle, and flattens them into a
 * Parcel so they can travel in an Intent or Bundle. writeToParcel and the Parcel constructor must
 * handle the three fields in the same order; CREATOR is what Android uses to rebuild instances.
 */
package com.dralatro.yu.feekbackandcomment.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A fragment for ActivityMore to show: its class name, its title (also its tag) and its
 * arguments.
 */
public class ParamsInfo implements Parcelable {

    public String className;
    public String name;
    public Bundle bundle;

    public ParamsInfo(String className, String name) {
        this(className, name, null);
    }

    public ParamsInfo(String className, String name, Bundle bundle) {
        this.className = className;
        this.name = name;
        this.bundle = bundle;
    }

    protected ParamsInfo(Parcel in) {
        className = in.readString();
        name = in.readString();
        // Read with this class's class loader so Parcelable values inside can be rebuilt; a null
        // Bundle written by writeBundle reads back as null.
        bundle = in.readBundle(getClass().getClassLoader());
    }

    public String getClassName() {
        return className;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(className);
        dest.writeString(name);
        dest.writeBundle(bundle);
    }

    public static final Creator<ParamsInfo> CREATOR = new Creator<ParamsInfo>() {
        @Override
        public ParamsInfo createFromParcel(Parcel in) {
            return new ParamsInfo(in);
        }

        @Override
        public ParamsInfo[] newArray(int size) {
            return new ParamsInfo[size];
        }
    };
}

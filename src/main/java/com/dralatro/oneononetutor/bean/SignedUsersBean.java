/*
 * Holds the list of signed-in users from F_userList, which passes through a Parcel as a single
 * Parcelable array. writeToParcel turns the list into that array, and the Parcel constructor
 * rebuilds a list from it. A null list therefore comes back null and an empty one comes back
 * empty. Inherited BaseBean fields are not parceled.
 */
package com.dralatro.oneononetutor.bean;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SignedUsersBean extends BaseBean implements Parcelable {

    @Expose
    @SerializedName("F_userList")
    private ArrayList<SignedUserBean> signedUserList;

    protected SignedUsersBean(Parcel in) {
        try {
            // The class loader of SignedUserBean is passed so that the elements can be recreated
            // while reading.
            Parcelable[] tmpList = in.readParcelableArray(SignedUserBean.class.getClassLoader());
            if (tmpList != null) {
                if (signedUserList == null) {
                    signedUserList = new ArrayList<>();
                }
                for (int loopIndex = 0; loopIndex < tmpList.length; ++loopIndex) {
                    // Each element is cast back to SignedUserBean in the order it was written.
                    signedUserList.add((SignedUserBean) tmpList[loopIndex]);
                }
            }
        } catch (BadParcelableException e) {
            // The exception comes from readParcelableArray before any element is added, so the
            // list stays null and construction still returns an object.
            Log.e("SignedUsersBean", "BadParcelableException");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (signedUserList != null) {
            // writeParcelableArray needs an array, so the list is copied into one in order. A null
            // list writes a null array.
            SignedUserBean[] arrTemp = new SignedUserBean[signedUserList.size()];
            for (int loopIndex = 0; loopIndex < arrTemp.length; ++loopIndex) {
                arrTemp[loopIndex] = signedUserList.get(loopIndex);
            }
            dest.writeParcelableArray(arrTemp, flags);
        } else {
            dest.writeParcelableArray((SignedUserBean[]) null, flags);
        }
    }

    public static final Parcelable.Creator<SignedUsersBean> CREATOR = new Parcelable.Creator<SignedUsersBean>() {
        @Override
        public SignedUsersBean createFromParcel(Parcel in) {
            return new SignedUsersBean(in);
        }

        @Override
        public SignedUsersBean[] newArray(int size) {
            return new SignedUsersBean[size];
        }
    };

    public ArrayList<SignedUserBean> getSignedUserList() {
        return signedUserList;
    }

    public void setSignedUserList(ArrayList<SignedUserBean> signedUserList) {
        this.signedUserList = signedUserList;
    }

    @Override
    public String toString() {
        // Prints the list using each element's own toString.
        return super.toString() + "SignedUsersBean{signedUserList" + signedUserList + "}";
    }
}

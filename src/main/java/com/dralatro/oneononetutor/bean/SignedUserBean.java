/*
 * Carries one recently signed-in student from the JSON reply to other Android components. Gson
 * fills the four fields from F_-keyed JSON. As a Parcelable, the object can travel in an Intent or
 * Bundle because it writes and reads the same four strings in one fixed order.
 */
package com.dralatro.oneononetutor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One student who signed in lately: who, and when.
 */
public class SignedUserBean implements Parcelable {
    @Expose
    @SerializedName("F_uid")
    private String uid;

    @Expose
    @SerializedName("F_user_nickname")
    private String nickname;

    @Expose
    @SerializedName("F_avatar_url")
    private String avatarUrl;

    @Expose
    @SerializedName("F_create_datetime")
    private String createTime;

    /**
     * CREATOR is the static field Android looks up to rebuild the object from a parcel; newArray
     * only makes an empty array of the given size.
     */
    public static final Creator<SignedUserBean> CREATOR = new Creator<SignedUserBean>() {
        @Override
        public SignedUserBean createFromParcel(Parcel in) {
            return new SignedUserBean(in);
        }

        @Override
        public SignedUserBean[] newArray(int size) {
            return new SignedUserBean[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes.
     */
    protected SignedUserBean(Parcel in) {
        uid = in.readString();
        nickname = in.readString();
        avatarUrl = in.readString();
        createTime = in.readString();
    }

    public String getNickname() {
        return nickname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order uid, nickname, avatarUrl, createTime must match the constructor's reads;
        // a new field must be added at the same place in both.
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(avatarUrl);
        dest.writeString(createTime);
    }

    @Override
    public String toString() {
        return "SignedUserBean{" +
                "uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", createTime='" + createTime + '\'' +
                '}';
    }
}

/*
 * Holds one raffle winner as Gson reads it from F_-keyed JSON, and carries it between components
 * as a Parcelable. The parcel holds four strings and one int in a fixed order (uid, nickname,
 * avatarUrl, coin, createTime), which the constructor reads back field by field.
 */
package com.dralatro.oneononetutor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One raffle win: the student, the coins won, and when.
 */
public class WinningStudentBean implements Parcelable {
    @Expose
    @SerializedName("F_uid")
    private String uid;

    @Expose
    @SerializedName("F_user_nickname")
    private String nickname;

    @Expose
    @SerializedName("F_avatar_url")
    private String avatarUrl;

    /**
     * A reply without this key leaves coin at 0.
     */
    @Expose
    @SerializedName("F_coin")
    private int coin;

    @Expose
    @SerializedName("F_create_datetime")
    private String createTime;

    public static final Creator<WinningStudentBean> CREATOR = new Creator<WinningStudentBean>() {
        @Override
        public WinningStudentBean createFromParcel(Parcel in) {
            return new WinningStudentBean(in);
        }

        @Override
        public WinningStudentBean[] newArray(int size) {
            return new WinningStudentBean[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes.
     */
    protected WinningStudentBean(Parcel in) {
        uid = in.readString();
        nickname = in.readString();
        avatarUrl = in.readString();
        // coin is the one readInt among the strings; it must stay fourth, where writeToParcel puts
        // its writeInt, or every later read shifts.
        coin = in.readInt();
        createTime = in.readString();
    }

    public String getNickname() {
        return nickname;
    }

    public int getCoin() {
        return coin;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and an int, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(avatarUrl);
        dest.writeInt(coin);
        dest.writeString(createTime);
    }

    @Override
    public String toString() {
        return "WinningStudentBean{" +
                "uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", coin=" + coin +
                ", createTime='" + createTime + '\'' +
                '}';
    }
}

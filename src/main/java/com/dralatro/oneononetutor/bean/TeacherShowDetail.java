/*
 * Holds one teacher's show video. Gson fills the id, title, video address and cover address from
 * F_-keyed JSON, and the getters hand the title, cover and playback address to the list and the
 * player. The Parcelable methods write and read the four strings in one order, so the item
 * survives the trip through a Bundle.
 */
package com.dralatro.oneononetutor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One show video of a teacher (socket 211 list item). Parcelable: the item goes to the player in
 * a Bundle.
 */
public class TeacherShowDetail implements Parcelable {
    @Expose
    @SerializedName("F_video_id")
    private String videoId;

    @Expose
    @SerializedName("F_video_title")
    private String videoTitle;

    @Expose
    @SerializedName("F_video_url")
    private String videoUrl;

    @Expose
    @SerializedName("F_cover_url")
    private String coverUrl;

    public static final Creator<TeacherShowDetail> CREATOR = new Creator<TeacherShowDetail>() {
        @Override
        public TeacherShowDetail createFromParcel(Parcel in) {
            return new TeacherShowDetail(in);
        }

        @Override
        public TeacherShowDetail[] newArray(int size) {
            return new TeacherShowDetail[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes.
     */
    protected TeacherShowDetail(Parcel in) {
        // Each readString takes the next string in the parcel, so swapping two lines here, or in
        // writeToParcel, would silently put the title into the id and so on.
        videoId = in.readString();
        videoTitle = in.readString();
        videoUrl = in.readString();
        coverUrl = in.readString();
    }

    @Override
    public int describeContents() {
        // Only strings are written, so there are no file descriptors to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoId);
        dest.writeString(videoTitle);
        dest.writeString(videoUrl);
        dest.writeString(coverUrl);
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    @Override
    public String toString() {
        return "TeacherShowDetail{" +
                "videoId='" + videoId + '\'' +
                ", videoTitle='" + videoTitle + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                '}';
    }
}

/*
 * Describes a recorded trace for playback: local paths to the trace file, audio and image, a
 * duration string and the trace's width and height. It travels between Android components as a
 * Parcelable, where writeToParcel and the Parcel constructor must agree on field order. canPlay
 * decides whether playback can start by checking that the audio file exists on disk.
 */
package com.dralatro.lee.tracesplay.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class TracesBean implements Parcelable {
    /**
     * Rebuilds each instance through the Parcel constructor.
     */
    public static final Creator<TracesBean> CREATOR = new Creator<TracesBean>() {
        @Override
        public TracesBean[] newArray(int size) {
            return new TracesBean[size];
        }

        @Override
        public TracesBean createFromParcel(Parcel in) {
            return new TracesBean(in);
        }
    };
    private String       tracesAbsolutePath;
    private String       audioAbsolutePath;
    private String       imgPath;
    private String       duration;
    private int          tracesWidth;
    private int          tracesHeight;

    /**
     * The only constructor; it reads four strings then two ints in the exact order writeToParcel
     * writes them, so changing one order without the other shifts every later value.
     */
    public TracesBean(Parcel in) {
        tracesAbsolutePath = in.readString();
        audioAbsolutePath  = in.readString();
        imgPath            = in.readString();
        duration           = in.readString();
        tracesWidth        = in.readInt();
        tracesHeight       = in.readInt();
    }

    public String getTracesAbsolutePath() {
        return tracesAbsolutePath;
    }

    public void setTracesAbsolutePath(String absolutePath) {
        tracesAbsolutePath = absolutePath;
    }

    public String getAudioAbsolutePath() {
        return audioAbsolutePath;
    }

    public void setAudioAbsolutePath(String audioAbsolutePath) {
        this.audioAbsolutePath = audioAbsolutePath;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getTracesWidth() {
        return tracesWidth;
    }

    public void setTracesWidth(int tracesWidth) {
        this.tracesWidth = tracesWidth;
    }

    public int getTracesHeight() {
        return tracesHeight;
    }

    public void setTracesHeight(int tracesHeight) {
        this.tracesHeight = tracesHeight;
    }

    /**
     * True only when the audio path is non-null, non-empty and names something that exists on
     * disk, a directory included; the trace path is never checked. A path whose file has been
     * deleted gives false.
     */
    public boolean canPlay() {
        boolean ret = false;
        if (getAudioAbsolutePath() != null && !getAudioAbsolutePath().equals("")) {
            File file = new File(getAudioAbsolutePath());
            if (null != file && file.exists()) {
                ret=  true;
            }else  {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tracesAbsolutePath);
        dest.writeString(audioAbsolutePath);
        dest.writeString(imgPath);
        dest.writeString(duration);
        dest.writeInt(tracesWidth);
        dest.writeInt(tracesHeight);
    }
}

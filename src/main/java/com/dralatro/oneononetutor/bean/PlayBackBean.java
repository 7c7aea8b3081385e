/*
 * Describes one recorded tutoring session for playback: cover image, description, teacher, title,
 * subject, and the start and end times as text. Gson fills it from F_-prefixed keys. The Parcel
 * constructor and writeToParcel copy the nine fields in one shared order, so PlaybackListBean can
 * pass lists of sessions in a Parcel. The derived getters turn subjectId into a subject name and
 * turn the two time strings into a duration.
 */
package com.dralatro.oneononetutor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dralatro.casuallook.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PlayBackBean implements Parcelable {
    /**
     * 视频封面
     */
    @Expose
    @SerializedName("F_cover_url")
    private String coverUrl;
    /**
     * 问题描述
     */
    @Expose
    @SerializedName("F_description")
    private String description;
    /**
     * 辅导结束时间
     */
    @Expose
    @SerializedName("F_end_datetime")
    private String endDateTime;
    /**
     * 是否来自AnyChat
     */
    @Expose
    @SerializedName("F_from_anychat")
    private int formAnyChat;

    /**
     * 辅导ID
     */
    @Expose
    @SerializedName("F_order_id")
    private String orderId;
    /**
     * 辅导开始时间
     */
    @Expose
    @SerializedName("F_start_datetime")
    private String startDateTime;
    /**
     * 科目ID
     */
    @Expose
    @SerializedName("F_subject_id")
    private int subjectId;
    /**
     * 老师姓名
     */
    @Expose
    @SerializedName("F_teacher_name")
    private String teacherName;
    /**
     * 视频标题
     */
    @Expose
    @SerializedName("F_title")
    private String title;

    public PlayBackBean(){}

    /**
     * Field order here must match writeToParcel exactly; strings and ints are interleaved, so a
     * change on one side shifts every later read.
     */
    public PlayBackBean(Parcel in) {
        coverUrl = in.readString();
        description = in.readString();
        endDateTime = in.readString();
        formAnyChat = in.readInt();
        orderId = in.readString();
        startDateTime = in.readString();
        subjectId = in.readInt();
        teacherName = in.readString();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(coverUrl);
        dest.writeString(description);
        dest.writeString(endDateTime);
        dest.writeInt(formAnyChat);
        dest.writeString(orderId);
        dest.writeString(startDateTime);
        dest.writeInt(subjectId);
        dest.writeString(teacherName);
        dest.writeString(title);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public int getFormAnyChat() {
        return formAnyChat;
    }

    public void setFormAnyChat(int formAnyChat) {
        this.formAnyChat = formAnyChat;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public static final Creator<PlayBackBean> CREATOR = new Creator<PlayBackBean>() {
        @Override
        public PlayBackBean createFromParcel(Parcel in) {
            return new PlayBackBean(in);
        }

        @Override
        public PlayBackBean[] newArray(int size) {
            return new PlayBackBean[size];
        }
    };
    /**
     * subjectId is 1-based: 1 gives the first name and 9 the last, e.g. 2 returns 数学. Zero,
     * negatives and values above 9 return null, so callers get no name for those.
     */
    public String getSubjectName(){
        String[] str ={"语文","数学","英语","化学","物理","生物","历史","地理","政治"};
        return (subjectId>=1&&(subjectId-1)<str.length)?str[subjectId-1]:null;
    }
    /**
     * Parses both timestamps to milliseconds and hands the difference to
     * Utils.formatLongToTimeStr; e.g. a start of 10:00:00 and an end of 10:30:00 on the same day
     * give 1,800,000 ms.
     */
    public String getTime(){
        long start = getFormatTimeToLong(startDateTime);
        long end = getFormatTimeToLong(endDateTime);
        return Utils.formatLongToTimeStr(end-start);
    }

    /**
     * Same difference as getTime, but as a decimal string of milliseconds, e.g. "1800000" for a
     * half-hour session. A time that fails to parse counts as 0, so an unreadable end time makes
     * the result a large negative number.
     */
    public String getLongTime(){
        long start = getFormatTimeToLong(startDateTime);
        long end = getFormatTimeToLong(endDateTime);
        return String.valueOf(end-start);
    }
    /**
     * Expects the pattern yyyy-MM-dd HH:mm:ss in the device's default time zone, and both ends are
     * read in that same zone. On a ParseException the stack trace is printed and 0 is returned
     * instead of throwing.
     */
    private long getFormatTimeToLong(String time){
        Date d =null;
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between calls or threads.
        SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            d = sf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d!=null?d.getTime():0;
    }
    @Override
    public String toString() {
        return "PlayBackBean{" +
                "coverUrl='" + coverUrl + '\'' +
                ", description='" + description + '\'' +
                ", endDateTime='" + endDateTime + '\'' +
                ", formAnyChat=" + formAnyChat +
                ", orderId='" + orderId + '\'' +
                ", startDateTime='" + startDateTime + '\'' +
                ", subjectId=" + subjectId +
                ", teacherName='" + teacherName + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}

/*
 * Holds one playback list entry as ten string fields, filled from JSON through Gson's @Expose
 * fields or through its setters, and carried between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel must handle the same ten strings in the same order, because
 * a Parcel has no field names and is read strictly in sequence. CREATOR is how the framework
 * rebuilds an instance, and PlaybackListBean relies on it when it reads its array of entries.
 */
package com.dralatro.oneononetutor.bean.oldapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * 老师回放列表元素
 */
public class PlayBackBean implements Parcelable {

    /**
     * 订单id
     */
    @Expose
    private String id;
    /**
     * 老师id
     */
    @Expose
    private String order_id;
    /**
     * 开始时间
     */
    @Expose
    private String start_time;
    /**
     * 课程时长
     */
    @Expose
    private String time;
    /**
     * 老师姓名
     */
    @Expose
    private String real_name;
    /**
     * 科目名称
     */
    @Expose
    private String subject_name;
    /**
     * 老师封面图片
     */
    @Expose
    private String cover_img_url;
    /**
     * 评价标签
     */
    @Expose
    private String evaluate_label;
    /**
     * 评价内容
     */
    @Expose
    private String evaluate_content;
    /**
     * 老师授课科目
     */
    @Expose
    private String tutor_subject;

    /**
     * Leaves every field null. Gson can create the object through this constructor before it sets
     * the exposed fields.
     */
    public PlayBackBean(){}

    /**
     * Reads the ten strings in exactly the order writeToParcel writes them. Swapping any two
     * reads, for example id and order_id, would silently put each value into the other field, with
     * no error.
     */
    public PlayBackBean(Parcel parcel){
        this.id = parcel.readString();
        this.order_id = parcel.readString();
        this.start_time = parcel.readString();
        this.time = parcel.readString();
        this.real_name = parcel.readString();
        this.subject_name = parcel.readString();
        this.cover_img_url = parcel.readString();
        this.evaluate_label = parcel.readString();
        this.evaluate_content = parcel.readString();
        this.tutor_subject = parcel.readString();
    }

    /**
     * Returns 0 because the object writes only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null field is written as a null string and comes back as null in the Parcel
        // constructor, so unset fields survive the round trip unchanged.
        parcel.writeString(this.id);
        parcel.writeString(this.order_id);
        parcel.writeString(this.start_time);
        parcel.writeString(this.time);
        parcel.writeString(this.real_name);
        parcel.writeString(this.subject_name);
        parcel.writeString(this.cover_img_url);
        parcel.writeString(this.evaluate_label);
        parcel.writeString(this.evaluate_content);
        parcel.writeString(this.tutor_subject);
    }

    /**
     * The Parcelable framework finds this field by its exact name CREATOR, so it must stay public,
     * static and final.
     */
    public static final Parcelable.Creator<PlayBackBean> CREATOR = new Parcelable.Creator<PlayBackBean>(){
        // Allocates an array of i empty slots. The framework fills them when it reads an array of
        // these objects.
        public PlayBackBean[] newArray(int i){
            return new PlayBackBean[i];
        }
        public PlayBackBean createFromParcel(Parcel parcel){
            return new PlayBackBean(parcel);
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getCover_img_url() {
        return cover_img_url;
    }

    public void setCover_img_url(String cover_img_url) {
        this.cover_img_url = cover_img_url;
    }

    public String getEvaluate_label() {
        return evaluate_label;
    }

    public void setEvaluate_label(String evaluate_label) {
        this.evaluate_label = evaluate_label;
    }

    public String getEvaluate_content() {
        return evaluate_content;
    }

    public void setEvaluate_content(String evaluate_content) {
        this.evaluate_content = evaluate_content;
    }

    public String getTutor_subject() {
        return tutor_subject;
    }

    public void setTutor_subject(String tutor_subject) {
        this.tutor_subject = tutor_subject;
    }

    /**
     * Sets only the evaluation label and the evaluation content. The other eight fields stay null,
     * so toString and writeToParcel output "null" or null for them.
     */
    public PlayBackBean(String _evaluate_label, String _evaluate_content){
        this.evaluate_label=_evaluate_label;
        this.evaluate_content=_evaluate_content;

    }

    /**
     * Prints all ten fields, each one quoted. A null field appears as the text null inside the
     * quotes.
     */
    @Override
    public String toString() {
        return "PlayBackBean{" +
                "id='" + id + '\'' +
                ", order_id='" + order_id + '\'' +
                ", start_time='" + start_time + '\'' +
                ", time='" + time + '\'' +
                ", real_name='" + real_name + '\'' +
                ", subject_name='" + subject_name + '\'' +
                ", cover_img_url='" + cover_img_url + '\'' +
                ", evaluate_label='" + evaluate_label + '\'' +
                ", evaluate_content='" + evaluate_content + '\'' +
                ", tutor_subject='" + tutor_subject + '\'' +
                '}';
    }
}

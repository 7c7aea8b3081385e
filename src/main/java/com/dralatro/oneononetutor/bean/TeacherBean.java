/*
 * Holds one teacher's profile, which Gson fills from keys such as F_teacher_id and which moves
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor handle the
 * same eighteen fields in the same order, so a field added to one must be added to the other at
 * the same position. The numeric grade, subject and subjects codes become Chinese display names
 * through getGradeName, getSubjectName and getSubjectsName. Each of these returns a cached name
 * field when it has text and otherwise falls back to a lookup table. setGrade, setSubject and
 * setSubjects store the matching getter's result back into that cache.
 */
package com.dralatro.oneononetutor.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TeacherBean implements Parcelable {

    public static final int ONLINE_STATUS_NOT_LOGIN = 0;
    public static final int ONLINE_STATUS_FREE = 1;

    public static final int TEACHING_STATUS_FREE = 0;
    public static final int TEACHING_STATUS_TUTOR = 1;
    public static final int TEACHING_STATUS_BUSY = 2;

    /**
     * Rebuilds each instance through the Parcel constructor. newArray returns an array of the
     * given size with every slot null.
     */
    public static final Creator<TeacherBean> CREATOR = new Creator<TeacherBean>() {
        @Override
        public TeacherBean[] newArray(int size) {
            return new TeacherBean[size];
        }

        @Override
        public TeacherBean createFromParcel(Parcel in) {
            return new TeacherBean(in);
        }
    };

    /**
     * Only strings, ints and a list of integers are written, with no file descriptors, so no
     * content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * id and reservationId are never written, so an instance rebuilt from the parcel has id 0 and
     * reservationId null. A parcel holds no field names, so every write here must line up with a
     * read of the same type in the Parcel constructor. One missing or reordered call shifts every
     * later value into the wrong field. flags is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(teacher_id);
        dest.writeString(real_name);
        dest.writeInt(grade);
        dest.writeString(description);
        dest.writeInt(teaching_experience);
        dest.writeString(header_update_time);
        dest.writeString(header_img_url);
        dest.writeString(gradeName);
        dest.writeInt(subject);
        dest.writeInt(onlineStatus);
        dest.writeInt(teachingStatus);
        dest.writeString(subjectName);
        dest.writeString(subjectsName);
        dest.writeList(subjects);
        dest.writeInt(accountType);
        dest.writeInt(score);
        dest.writeInt(teachingTimes);
        dest.writeInt(teachingTimeDuration);
    }

    /**
     * 老师ID
     */
    @Expose
    @SerializedName("F_teacher_id")
    private String teacher_id;

    /**
     * 真实姓名
     */
    @Expose
    @SerializedName("F_teacher_realname")
    private String real_name;

    /**
     * 教学年级
     */
    @Expose
    @SerializedName("F_teacher_grade")
    private int grade;   // 1:小学  2:初中  3:高中

    /**
     * 老师个人描述
     */
    @Expose
    @SerializedName("F_description")
    private String description;

    /**
     * 教学经历
     */
    @Expose
    @SerializedName("F_teaching_experience")
    private int teaching_experience;

    /**
     * 老师头像图片更新时间
     */
    @Expose
    @SerializedName("F_header_update_time")
    private String header_update_time;

    /**
     * 老师头像图片链接
     */
    @Expose
    @SerializedName("F_header_url")
    private String header_img_url;

    /**
     * Has no Gson annotation and is not parceled, so it holds a value only after setReservationId
     * on this instance.
     */
    private String reservationId;

    /**
     * 教学科目
     */
    @Expose
    @SerializedName("F_expert_subject")
    private int subject; // 1:语文 2:数学 3:英语 4:化学 5:物理 6:生物 7:历史 8:地理 9:政治

    private String gradeName;

    /**
     * Cache for the display name of subject, used by getSubjectName in the same way gradeName is
     * used.
     */
    private String subjectName;

    /**
     * Subject codes use the same 1 to 9 table as subject, and getSubjectsName joins their names in
     * list order.
     */
    @Expose
    @SerializedName("F_subjects")
    private ArrayList<Integer> subjects;

    /**
     * Cache for the joined subject names. A non-empty value here makes getSubjectsName ignore
     * subjects entirely.
     */
    private String subjectsName;

    @Expose
    @SerializedName("F_online_status")
    private int onlineStatus;

    @Expose
    @SerializedName("F_teaching_status")
    private int teachingStatus;

    @Expose
    private int id;

    /**
     * Has no Gson annotation, so it is set only through setAccountType or read back from the
     * parcel.
     */
    private int accountType;

    /**
     * 老师评分
     */
    @Expose
    @SerializedName("F_score")
    private int score;

    /**
     * 教学次数
     */
    @Expose
    @SerializedName("F_teaching_times")
    private int teachingTimes;

    /**
     * 教学时长
     */
    @Expose
    @SerializedName("F_teaching_time_duration")
    private int teachingTimeDuration;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. subjects is read with the class
     * loader of List, which is enough for its Integer elements. The name caches are restored as
     * stored and are not recomputed from the codes.
     */
    public TeacherBean(Parcel in) {
        teacher_id = in.readString();
        real_name = in.readString();
        grade = in.readInt();
        description = in.readString();
        teaching_experience = in.readInt();
        header_update_time = in.readString();
        header_img_url = in.readString();
        gradeName = in.readString();
        subject = in.readInt();
        onlineStatus = in.readInt();
        teachingStatus = in.readInt();
        subjectName = in.readString();
        subjectsName = in.readString();
        subjects = in.readArrayList(List.class.getClassLoader());
        accountType = in.readInt();
        score = in.readInt();
        teachingTimes = in.readInt();
        teachingTimeDuration = in.readInt();
    }

    /**
     * Gives Gson a no-argument constructor. Every field starts at its Java default: strings and
     * the list are null and all ints are 0.
     */
    public TeacherBean() {}

    public String getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public int getTeaching_experience() {
        return teaching_experience;
    }

    public void setTeaching_experience(int teaching_experience) {
        this.teaching_experience = teaching_experience;
    }

    public String getHeader_img_url() {
        return header_img_url;
    }

    public void setHeader_img_url(String header_img_url) {
        this.header_img_url = header_img_url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setGradeName(String grade_name) {
        this.gradeName = grade_name;
    }

    public int getGrade() {
        return grade;
    }

    /**
     * Stores grade and then writes getGradeName() back into gradeName. When gradeName is empty,
     * the new code is looked up, so setGrade(2) stores "初中". When gradeName already holds text,
     * that same text is returned and stored again, so the cached name stays as it was.
     */
    public void setGrade(int grade) {
        this.grade = grade;
        setGradeName(getGradeName());
    }

    public int getSubject() {
        return subject;
    }

    /**
     * Follows the same pattern as setGrade. On an empty cache, setSubject(5) stores "物理". A code
     * outside 1 to 9 stores an empty string, which the next getSubjectName call treats as not
     * cached.
     */
    public void setSubject(int subject) {
        this.subject = subject;
        setSubjectName(getSubjectName());
    }

    public ArrayList<Integer> getSubjects() {
        return subjects;
    }

    /**
     * Keeps the caller's list by reference and caches its joined names. Once that cache is
     * non-empty, later changes to the list no longer change what getSubjectsName returns.
     */
    public void setSubjects(ArrayList<Integer> subjects) {
        this.subjects = subjects;
        setSubjectsName(getSubjectsName());
    }

    /**
     * Returns the cached gradeName when it is neither null nor empty. Otherwise it maps grade 1, 2
     * and 3 to 小学, 初中 and 高中, and any other value, including the default 0, to an empty string. It
     * never returns null and never stores what it derives; the setters do that.
     */
    public String getGradeName() {
        String gradeName = null;
        if (!TextUtils.isEmpty(this.gradeName)) {
            gradeName = this.gradeName;
        } else {
            switch (this.grade) {
                case 1 :
                    gradeName = "小学";
                    break;
                case 2 :
                    gradeName = "初中";
                    break;
                case 3 :
                    gradeName = "高中";
                    break;
                default:
                    gradeName = "";
                    break;
            }
        }
        return gradeName;
    }

    /**
     * Uses the same lookup as getGradeName over codes 1 to 9, as listed at the subject field. For
     * example, subject 3 with no cached name yields 英语. Unknown codes give an empty string, never
     * null.
     */
    public String getSubjectName() {
        String subjectName = null;
        if (!TextUtils.isEmpty(this.subjectName)) {
            subjectName = this.subjectName;
        } else {
            switch (this.subject) {
                case 1:
                    subjectName = "语文";
                    break;
                case 2:
                    subjectName = "数学";
                    break;
                case 3:
                    subjectName = "英语";
                    break;
                case 4:
                    subjectName = "化学";
                    break;
                case 5:
                    subjectName = "物理";
                    break;
                case 6:
                    subjectName = "生物";
                    break;
                case 7:
                    subjectName = "历史";
                    break;
                case 8:
                    subjectName = "地理";
                    break;
                case 9:
                    subjectName = "政治";
                    break;
                default:
                    subjectName = "";
            }
        }
        return subjectName;
    }

    /**
     * Returns the cached subjectsName when it has text. Otherwise it joins the names of the codes
     * in subjects with full-width commas and skips codes outside 1 to 9. A null or empty list
     * gives an empty string. For example, [2, 10, 3] gives "数学，英语": code 10 adds no name, and the
     * comma check stops a second comma.
     */
    public String getSubjectsName() {
        String subjectsName = null;
        if (!TextUtils.isEmpty(this.subjectsName)) {
            subjectsName = this.subjectsName;
        } else {
            StringBuilder builder = new StringBuilder();
            if (subjects != null) {
                for (int i = 0; i < subjects.size(); i ++) {
                    Integer subject = subjects.get(i);
                    // The switch unboxes the element, so a null entry in the list throws
                    // NullPointerException here.
                    switch (subject) {
                        case 1:
                            builder.append("语文");
                            break;
                        case 2:
                            builder.append("数学");
                            break;
                        case 3:
                            builder.append("英语");
                            break;
                        case 4:
                            builder.append("化学");
                            break;
                        case 5:
                            builder.append("物理");
                            break;
                        case 6:
                            builder.append("生物");
                            break;
                        case 7:
                            builder.append("历史");
                            break;
                        case 8:
                            builder.append("地理");
                            break;
                        case 9:
                            builder.append("政治");
                            break;
                    }
                    // Adds a separator after each element but the last, unless the builder is
                    // still empty or already ends in one. For [10, 2], nothing is added at index
                    // 0, so the result has no leading comma.
                    if (builder.length() > 0 && i != (subjects.size() - 1)
                            && builder.charAt(builder.length() - 1) != '，') {
                        builder.append("，");
                    }
                }
            }
            // Drops the comma left behind when the last codes are unknown. For [2, 10], index 0
            // builds "数学，", index 1 adds nothing, and this trim gives "数学".
            if (builder.length() > 0 && builder.charAt(builder.length() - 1) == '，') {
                builder.setLength(builder.length() - 1);
            }
            subjectsName = builder.toString();
        }
        return subjectsName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setSubjectsName(String subjectsName) {
        this.subjectsName = subjectsName;
    }

    public String getHeader_update_time() {
        return header_update_time;
    }

    public void setHeader_update_time(String header_update_time) {
        this.header_update_time = header_update_time;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public int getTeachingStatus() {
        return teachingStatus;
    }

    public void setTeachingStatus(int teachingStatus) {
        this.teachingStatus = teachingStatus;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getTeachingTimes() {
        return teachingTimes;
    }

    public void setTeachingTimes(int teachingTimes) {
        this.teachingTimes = teachingTimes;
    }

    public int getTeachingTimeDuration() {
        return teachingTimeDuration;
    }

    public void setTeachingTimeDuration(int teachingTimeDuration) {
        this.teachingTimeDuration = teachingTimeDuration;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

    public String getReservationId() {
        return reservationId;
    }

    /**
     * Prints the name caches as stored, not the values the getters would derive, so they may show
     * as null or empty.
     */
    @Override
    public String toString() {
        return "TeacherBean{" +
                "id=" + id +
                ", teacher_id='" + teacher_id + '\'' +
                ", real_name='" + real_name + '\'' +
                ", grade=" + grade +
                ", description='" + description + '\'' +
                ", teaching_experience=" + teaching_experience +
                ", header_update_time='" + header_update_time + '\'' +
                ", subject=" + subject +
                ", subjects=" + subjects +
                ", header_img_url='" + header_img_url + '\'' +
                ", onlineStatus=" + onlineStatus +
                ", teachingStatus=" + teachingStatus +
                ", score=" + score +
                ", teachingTimes=" + teachingTimes +
                ", teachingTimeDuration=" + teachingTimeDuration +
                ", gradeName='" + gradeName + '\'' +
                ", subjectName='" + subjectName + '\'' +
                ", subjectsName='" + subjectsName + '\'' +
                ", accountType=" + accountType +
                ", reservationId='" + reservationId + '\'' +
                '}';
    }
}

/*
 * Maps an order response whose JSON keys carry an F_ prefix: @SerializedName ties each public
 * field to its key, so Gson reads and writes those keys instead of the Java names. Ids, dates and
 * screen sizes are all kept as String, and BaseBean adds the response status.
 */
package com.dralatro.lee.tracesplay.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderBean extends BaseBean{
    @Expose
    @SerializedName("F_description") public String description;
    @Expose
    @SerializedName("F_end_datetime") public String endDateTime;
    @Expose
    @SerializedName("F_from_anychat") public String fromAnychat;
    @Expose
    @SerializedName("F_order_id") public String orderId;
    @Expose
    @SerializedName("F_start_datetime") public String startDateTime;
    @Expose
    @SerializedName("F_student_id") public String studentId;
    @Expose
    @SerializedName("F_student_name") public String studentName;
    /**
     * The screen size is kept as raw text; turning it into width and height is left to the code
     * that reads it.
     */
    @Expose
    @SerializedName("F_student_screen_size") public String studentScreenSize;
    @Expose
    @SerializedName("F_subject_id") public String subjectId;
    @Expose
    @SerializedName("F_teacher_id") public String teacherId;
    @Expose
    @SerializedName("F_teacher_name") public String teacherName;
    @Expose
    @SerializedName("F_teacher_screen_size") public String teacherScreenSize;
    @Expose
    @SerializedName("F_teachingData_url") public String teachingDataUrl;
    @Expose
    @SerializedName("F_title") public String title;

    /**
     * Lists the fields under their Java names, not their JSON keys, and leaves out BaseBean's msg
     * and responseNo.
     */
    @Override
    public String toString() {
        return "OrderBean{" +
                "description='" + description + '\'' +
                ", endDateTime='" + endDateTime + '\'' +
                ", fromAnychat='" + fromAnychat + '\'' +
                ", orderId='" + orderId + '\'' +
                ", startDateTime='" + startDateTime + '\'' +
                ", studentId='" + studentId + '\'' +
                ", studentName='" + studentName + '\'' +
                ", studentScreenSize='" + studentScreenSize + '\'' +
                ", subjectId='" + subjectId + '\'' +
                ", teacherId='" + teacherId + '\'' +
                ", teacherName='" + teacherName + '\'' +
                ", teacherScreenSize='" + teacherScreenSize + '\'' +
                ", teachingDataUrl='" + teachingDataUrl + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}

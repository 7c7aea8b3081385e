package com.dralatro.lee.tracesplay.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * These private fields hide the same-named public fields of OrderBean. Code holding the object as
 * OrderBean reads the parent fields. subjectId is int here but String in the parent. Those that
 * share a JSON name with a parent field are transient, so Gson fills the parent's field instead
 * of refusing the class.
 */
public class OrderExtBean extends OrderBean {
    @Expose	@SerializedName("responseNo") private transient String responseNo;//	:	响应码,
    @Expose	@SerializedName("responseMsg") private String responseMsg;//	:	响应消息,
    @Expose	@SerializedName("F_description") private transient String description;//	:	描述,
    @Expose	@SerializedName("F_end_datetime") private transient String endDateTime;//	:	结束时间,
    @Expose	@SerializedName("F_student_id") private transient String studentId;//	:	学生id,
    @Expose	@SerializedName("F_student_name") private transient String studentName;//	:	学生名字,
    @Expose	@SerializedName("F_student_screen_size") private transient String studentScreenSize;//	:	学生白板尺寸, XxY
    @Expose	@SerializedName("F_start_datetime") private transient String startDateTime;//	:	上课时间
    @Expose	@SerializedName("F_subject_id") private transient int subjectId;//	:	学科id,

    @Expose	@SerializedName("F_teacher_id") private transient String teacherId;//	:	老师id,
    @Expose	@SerializedName("F_teacher_name") private transient String teacherName;//	:	老师名字,
    @Expose	@SerializedName("F_teacher_screen_size") private transient String teacherScreenSize;//	:	老师白板尺寸, XxY,
    @Expose	@SerializedName("F_teachingData_url") private transient String teachingDataUrl;//	:	音频,轨迹文件地址
    @Expose	@SerializedName("F_title") private transient String title;//	:	标题
}

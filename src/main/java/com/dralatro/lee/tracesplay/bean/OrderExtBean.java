package com.dralatro.lee.tracesplay.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * These private fields hide the same-named public fields of OrderBean. Code holding the object as
 * OrderBean reads the parent fields. subjectId is int here but String in the parent.
 */
public class OrderExtBean extends OrderBean {
    @Expose	@SerializedName("responseNo") private String responseNo;//	:	响应码,
    @Expose	@SerializedName("responseMsg") private String responseMsg;//	:	响应消息,
    @Expose	@SerializedName("F_description") private String description;//	:	描述,
    @Expose	@SerializedName("F_end_datetime") private String endDateTime;//	:	结束时间,
    @Expose	@SerializedName("F_student_id") private String studentId;//	:	学生id,
    @Expose	@SerializedName("F_student_name") private String studentName;//	:	学生名字,
    @Expose	@SerializedName("F_student_screen_size") private String studentScreenSize;//	:	学生白板尺寸, XxY
    @Expose	@SerializedName("F_start_datetime") private String startDateTime;//	:	上课时间
    @Expose	@SerializedName("F_subject_id") private int subjectId;//	:	学科id,

    @Expose	@SerializedName("F_teacher_id") private String teacherId;//	:	老师id,
    @Expose	@SerializedName("F_teacher_name") private String teacherName;//	:	老师名字,
    @Expose	@SerializedName("F_teacher_screen_size") private String teacherScreenSize;//	:	老师白板尺寸, XxY,
    @Expose	@SerializedName("F_teachingData_url") private String teachingDataUrl;//	:	音频,轨迹文件地址
    @Expose	@SerializedName("F_title") private String title;//	:	标题
}

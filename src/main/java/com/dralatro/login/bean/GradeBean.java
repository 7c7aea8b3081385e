/*
 * Holds one grade's id, names and school type, plus static tables of grade names for each school
 * level. Junior and high school have three entries each and primary has six. Within a level, the
 * same index picks the same grade in the display and network arrays, and for junior school in the
 * alias array as well.
 */
package com.dralatro.login.bean;

public class GradeBean {

    public static final String[] DISPLAY_HIGH_SCHOOL_GRADES = { "高一", "高二", "高三" };

    public static final String[] DISPLAY_JUNIOR_SCHOOL_GRADES = { "初一", "初二", "初三" };

    public static final String[] DISPLAY_PRIMARY_SCHOOL_GRADES = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级"};

    /**
     * Parallels DISPLAY_JUNIOR_SCHOOL_GRADES index by index, giving a second name for each of the
     * three junior grades.
     */
    public static final String[] JUNIOR_GRADE_ALIAS = { "七年级", "八年级", "九年级" };

    public static final String[] NETWORK_HIGH_SCHOOL_GRADES = { "高中一年级", "高中二年级", "高中三年级" };

    public static final String[] NETWORK_JUNIOR_SCHOOL_GRADES = { "初中一年级", "初中二年级", "初中三年级" };

    public static final String[] NETWORK_PRIMARY_SCHOOL_GRADES = {"小学一年级", "小学二年级", "小学三年级", "小学四年级", "小学五年级", "小学六年级"};


    /**
     * The id bases are spaced by the table lengths: 1 plus the six primary grades gives 7, and 7
     * plus the three junior grades gives 10.
     */
    public static final int PRIMARY_SCHOOL_GRADE_ID_BASE = 1;

    public static final int JUNIOR_SCHOOL_GRADE_ID_BASE = 7;

    public static final int HIGH_SCHOOL_GRADE_ID_BASE = 10;


    private int gradeId;

    private String gradeDisplayName;

    private String gradeAlias;

    private String gradeNetworkName;

    private int schoolTypeId;

    private String schoolTypeName;


    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeDisplayName() {
        return gradeDisplayName;
    }

    public void setGradeDisplayName(String gradeDisplayName) {
        this.gradeDisplayName = gradeDisplayName;
    }

    public String getGradeAlias() {
        return gradeAlias;
    }

    public void setGradeAlias(String gradeAlias) {
        this.gradeAlias = gradeAlias;
    }

    public String getGradeNetworkName() {
        return gradeNetworkName;
    }

    public void setGradeNetworkName(String gradeNetworkName) {
        this.gradeNetworkName = gradeNetworkName;
    }

    public int getSchoolTypeId() {
        return schoolTypeId;
    }

    public void setSchoolTypeId(int schoolTypeId) {
        this.schoolTypeId = schoolTypeId;
    }

    public String getSchoolTypeName() {
        return schoolTypeName;
    }

    public void setSchoolTypeName(String schoolTypeName) {
        this.schoolTypeName = schoolTypeName;
    }
}

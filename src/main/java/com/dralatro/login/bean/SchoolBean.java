/*
 * Describes one school entry, as parsed from JSON by SchoolRequest, with fixed ids and names for
 * the three school levels. Identity rests on the numeric id alone.
 */
package com.dralatro.login.bean;

public class SchoolBean {

    public static final int PRIMARY_SCHOOL_ID = 1;
    public static final int JUNIOR_SCHOOL_ID = 2;
    public static final int HIGH_SCHOOL_ID = 3;

    public static final String PRIMARY_SCHOOL = "小学";
    public static final String JUNIOR_SCHOOL = "初中";
    public static final String HIGH_SCHOOL = "高中";


    private int F_school_id;

    private String F_school;

    private String F_school_type;


    /**
     * Two beans with the same F_school_id are equal even when their names or types differ, so sets
     * and maps keyed by this bean collapse entries by id.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof SchoolBean)) {
            return false;
        }
        return F_school_id == ((SchoolBean) o).F_school_id;
    }

    @Override
    public int hashCode() {
        return F_school_id;
    }

    public int getF_school_id() {
        return F_school_id;
    }

    public void setF_school_id(int f_school_id) {
        F_school_id = f_school_id;
    }

    public String getF_school() {
        return F_school;
    }

    public void setF_school(String f_school) {
        F_school = f_school;
    }

    public String getF_school_type() {
        return F_school_type;
    }

    public void setF_school_type(String f_school_type) {
        F_school_type = f_school_type;
    }
}

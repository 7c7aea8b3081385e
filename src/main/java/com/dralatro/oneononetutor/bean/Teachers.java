package com.dralatro.oneononetutor.bean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * Gson mapping of a teachers array; getList and setList read and write that field.
 */
public class Teachers {
    @Expose
    private ArrayList<TeacherInfo> teachers;

    public ArrayList<TeacherInfo> getList() {
        return teachers;
    }

    public void setList(ArrayList<TeacherInfo> list) {
        this.teachers = list;
    }
}

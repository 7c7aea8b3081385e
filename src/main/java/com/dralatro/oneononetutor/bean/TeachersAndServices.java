package com.dralatro.oneononetutor.bean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * Gson mapping of a response holding a teacher version id, a list of service agents and a list of
 * teachers. Unlike the other beans it does not extend BaseBean. getTeachers/setTeachers and
 * getTeachersList/setTeachersList both work on the same teachers field, so either pair sees the
 * other's changes.
 */
public class TeachersAndServices{
    @Expose
    private int teacher_version_id;
    @Expose
    private ArrayList<CustomerServiceInfo> services;
    @Expose
    private ArrayList<TeacherInfo> teachers;

    public int getTeacher_version_id() {
        return teacher_version_id;
    }

    public void setTeacher_version_id(int teacher_version_id) {
        this.teacher_version_id = teacher_version_id;
    }

    public ArrayList<TeacherInfo> getTeachers() {
        return teachers;
    }

    public void setTeachers(ArrayList<TeacherInfo> teachers) {
        this.teachers = teachers;
    }

    public ArrayList<TeacherInfo> getTeachersList() {
        return teachers;
    }

    public void setTeachersList(ArrayList<TeacherInfo> list) {
        this.teachers = list;
    }

    public ArrayList<CustomerServiceInfo> getServices() {
        return services;
    }

    public void setServices(ArrayList<CustomerServiceInfo> services) {
        this.services = services;
    }
}

/*
 * A MessageEvent tagged with the teacher-off constant, with no extra data.
 */
package com.dralatro.oneononetutor.event;

/**
 * 老师下线
 */
public class TeacherOffEvent extends MessageEvent {

    public TeacherOffEvent(){
        super(EVENT_TEACHER_OFF);
    }
}

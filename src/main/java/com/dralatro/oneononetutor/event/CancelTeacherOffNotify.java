/*
 * A MessageEvent tagged with the cancel-teacher-off constant, with no extra data.
 */
package com.dralatro.oneononetutor.event;

/**
 * 取消老师下线消息通知
 */
public class CancelTeacherOffNotify extends MessageEvent {

    public CancelTeacherOffNotify() {
        super(EVENT_CANCEL_TEACHER_OFF_NOTIFY);
    }
}

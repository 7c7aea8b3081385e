package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 402 push: a reserved teacher is free. */
public class TeacherNotificationProcess extends JsonProcess {

    public TeacherNotificationProcess() {
        super(ProcessorType.TeacherNotification);
    }
}

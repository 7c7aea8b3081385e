package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 407 push: the teacher went off line. */
public class TeacherOffProcess extends JsonProcess {

    public TeacherOffProcess() {
        super(ProcessorType.TeacherOff);
    }
}

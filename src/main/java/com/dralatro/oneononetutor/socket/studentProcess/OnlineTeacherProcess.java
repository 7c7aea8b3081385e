package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 205: the online teachers and their states. */
public class OnlineTeacherProcess extends JsonProcess {

    public OnlineTeacherProcess() {
        super(ProcessorType.GetOnlineTeachers);
    }
}

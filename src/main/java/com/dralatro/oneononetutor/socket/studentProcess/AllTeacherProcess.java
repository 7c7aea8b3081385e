package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 204: every teacher, with the teacher version. */
public class AllTeacherProcess extends JsonProcess {

    public AllTeacherProcess() {
        super(ProcessorType.GetAllTeachers);
    }
}

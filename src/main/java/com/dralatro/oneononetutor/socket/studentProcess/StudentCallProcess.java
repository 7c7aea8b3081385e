package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 102: the answer to a call request. */
public class StudentCallProcess extends JsonProcess {

    public StudentCallProcess() {
        super(ProcessorType.StudentCall);
    }
}

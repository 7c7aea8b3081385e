package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 107: the answer to declining a teacher's call-back. */
public class StudentNotAcceptReservatioinProcess extends JsonProcess {

    public StudentNotAcceptReservatioinProcess() {
        super(ProcessorType.StudentNotAcceptReservation);
    }
}

/*
 * Ties TutorStatus to JsonProcess, which stores the push's JSON text as both strProcess and data.
 */
package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 401 push: a tutoring order's state. */
public class TutorStatusProcess extends JsonProcess {

    public TutorStatusProcess() {
        super(ProcessorType.TutorStatus);
    }
}

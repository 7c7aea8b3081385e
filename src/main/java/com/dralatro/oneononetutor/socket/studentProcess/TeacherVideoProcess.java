/*
 * Ties TeacherVideo to JsonProcess; callers read the videos from the kept JSON text.
 */
package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 211: a teacher's videos. */
public class TeacherVideoProcess extends JsonProcess {

    public TeacherVideoProcess() {
        super(ProcessorType.TeacherVideo);
    }
}

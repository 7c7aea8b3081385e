/*
 * Ties TeacherNotificationAnswer to JsonProcess, which leaves the JSON text as data for callers to
 * parse with Gson.
 */
package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 403 push: the reserved teacher calls back. */
public class TeacherNotificationAnswerProcess extends JsonProcess {

    public TeacherNotificationAnswerProcess() {
        super(ProcessorType.TeacherNotificationAnswer);
    }
}

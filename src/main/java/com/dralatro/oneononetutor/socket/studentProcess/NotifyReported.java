package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 601 push, handed to the socket listeners as its JSON text. */
public class NotifyReported extends NotifyProcess {

    public NotifyReported() {
        super(ProcessorType.NotifyReported);
    }
}

package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 604 push, handed to the socket listeners as its JSON text. */
public class NotifyInform extends NotifyProcess {

    public NotifyInform() {
        super(ProcessorType.NotifyInform);
    }
}

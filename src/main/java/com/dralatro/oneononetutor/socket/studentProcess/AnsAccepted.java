package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 502 push, handed to the socket listeners as its JSON text. */
public class AnsAccepted extends NotifyProcess {

    public AnsAccepted() {
        super(ProcessorType.AnsAccepted);
    }
}

package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 501 push, handed to the socket listeners as its JSON text. */
public class AnsNewReply extends NotifyProcess {

    public AnsNewReply() {
        super(ProcessorType.AnsNewReply);
    }
}

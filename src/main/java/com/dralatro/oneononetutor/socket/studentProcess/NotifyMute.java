package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 602 push, handed to the socket listeners as its JSON text. */
public class NotifyMute extends NotifyProcess {

    public NotifyMute() {
        super(ProcessorType.NotifyMute);
    }
}

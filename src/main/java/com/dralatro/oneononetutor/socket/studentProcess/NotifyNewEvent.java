package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 603 push, handed to the socket listeners as its JSON text. */
public class NotifyNewEvent extends NotifyProcess {

    public NotifyNewEvent() {
        super(ProcessorType.NotifyNewEvent);
    }
}

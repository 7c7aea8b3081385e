package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 608 push: a coin award. */
public class NotifyRewardUpdate extends JsonProcess {

    public NotifyRewardUpdate() {
        super(ProcessorType.NotifyRewardUpdate);
    }
}

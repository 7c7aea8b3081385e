/*
 * Ties NotifyRewardQuestion to NotifyProcess; the event is posted only after the JSON parses.
 */
package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 605 push: a coin award. */
public class NotifyRewardQuestion extends NotifyProcess {

    public NotifyRewardQuestion() {
        super(ProcessorType.NotifyRewardQuestion);
    }
}

/*
 * Ties NotifyRewardAnswer to NotifyProcess, whose event carries F_coin, or 0 when the push lacks
 * it.
 */
package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 606 push: a coin award. */
public class NotifyRewardAnswer extends NotifyProcess {

    public NotifyRewardAnswer() {
        super(ProcessorType.NotifyRewardAnswer);
    }
}

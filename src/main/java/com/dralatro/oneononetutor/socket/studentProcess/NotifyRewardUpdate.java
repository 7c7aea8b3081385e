/*
 * Ties NotifyRewardUpdate to NotifyProcess, which posts this type's value and F_coin as an
 * AppNotifyEvent.
 */
package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 608 push: a coin award. */
public class NotifyRewardUpdate extends NotifyProcess {

    public NotifyRewardUpdate() {
        super(ProcessorType.NotifyRewardUpdate);
    }
}

/*
 * Ties NotifyRewardAdopt to NotifyProcess, which posts an AppNotifyEvent carrying the push's
 * F_coin.
 */
package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 607 push: a coin award. */
public class NotifyRewardAdopt extends NotifyProcess {

    public NotifyRewardAdopt() {
        super(ProcessorType.NotifyRewardAdopt);
    }
}

/*
 * Turns the server's reply to a cancel-reservation request into a Boolean. Both data and the
 * return value are true only when the reply equals the exact success phrase, and false for any
 * other or empty reply. strProcess keeps the raw reply text.
 */
package com.dralatro.oneononetutor.socket;

import com.github.gallerio.libDroid.util.StringUtils;
import com.dralatro.tutor.socket.dataProcess.BaseProcessor;
import com.dralatro.tutor.socket.dataProcess.ProcessorType;

public class CancelReserveProcessor extends BaseProcessor {
    public CancelReserveProcessor() {
        setType(ProcessorType.UserCancelReserve);
    }

    @Override
    public boolean onProcess(final String read) {
        boolean dataStep = false;
        data = null;
        strProcess = read;
        if (!StringUtils.isNullOrEmpty(read)) {
            data = dataStep = "The user is not appointed".equals(read);
        } else {
            data = false;
        }
        return dataStep;
    }
}

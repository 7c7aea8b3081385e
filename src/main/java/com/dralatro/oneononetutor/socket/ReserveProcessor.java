/*
 * Maps the reply to a reservation request to an int code in data. The code is 0 for the appointed
 * phrase, 1 for the has-appointed phrase and -1 for anything else, including empty input.
 */
package com.dralatro.oneononetutor.socket;

import com.github.gallerio.libDroid.util.StringUtils;
import com.dralatro.tutor.socket.dataProcess.BaseProcessor;
import com.dralatro.tutor.socket.dataProcess.ProcessorType;

public class ReserveProcessor extends BaseProcessor {
    public ReserveProcessor() {
        setType(ProcessorType.UserReserve);
    }

    @Override
    public boolean onProcess(final String read) {
        // Any non-empty reply returns true, even an unrecognised one that leaves the code at -1.
        // Only null or empty input returns false.
        boolean dataStep = true;
        data = -1;
        strProcess = read;
        if (!StringUtils.isNullOrEmpty(read)) {
            if ("The user is appointed".equals(read)) {
                data = 0;
            } else if ("The user has appointed".equals(read)) {
                data = 1;
            }
        } else {
            dataStep = false;
        }
        return dataStep;
    }
}

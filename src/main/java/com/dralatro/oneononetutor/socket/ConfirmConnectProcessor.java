/*
 * Parses the server's reply to a confirm-class request, keeping the raw text in strProcess and a
 * Boolean in data.
 */
package com.dralatro.oneononetutor.socket;

import com.github.gallerio.libDroid.util.StringUtils;
import com.dralatro.tutor.socket.dataProcess.BaseProcessor;
import com.dralatro.tutor.socket.dataProcess.ProcessorType;

public class ConfirmConnectProcessor extends BaseProcessor {

    public ConfirmConnectProcessor() {
        setType(ProcessorType.UserConfirmConnect);
    }

    @Override
    public boolean onProcess(final String read) {
        boolean dataStep = false;
        data = null;
        strProcess = read;
        // The return value only tells whether any reply came at all. Success is carried by data,
        // which is true just for the exact connected phrase, so callers must read data rather than
        // the return value.
        if (StringUtils.isNullOrEmpty(read)) {
            data = false;
        } else {
            dataStep = true;
            if ("The user and teacher are connected".equals(read)) {
                data = true;
            } else {
                data = false;
                strProcess = read;
            }
        }
        return dataStep;
    }
}

/*
 * Reads the answer to a close-chat packet, setting data and the return value to true only for the
 * exact disconnected phrase and false for any other or empty reply. sendCloseChat returns that
 * Boolean.
 */
package com.dralatro.oneononetutor.socket;

import com.github.gallerio.libDroid.util.StringUtils;
import com.dralatro.tutor.socket.dataProcess.BaseProcessor;
import com.dralatro.tutor.socket.dataProcess.ProcessorType;

public class UserCloseChatProcessor extends BaseProcessor {
    public UserCloseChatProcessor() {
        setType(ProcessorType.UserCloseChat);
    }

    @Override
    public boolean onProcess(String read) {
        boolean dataStep = false;
        data = null;
        strProcess = read;
        if (!StringUtils.isNullOrEmpty(read)) {
            data = dataStep = "The user is disconnected".equals(read);
        } else {
            data = false;
        }
        return dataStep;
    }
}

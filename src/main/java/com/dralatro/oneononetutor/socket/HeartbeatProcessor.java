/*
 * Reads the server's answer to a heartbeat. Data and the return value are true only for the exact
 * alive phrase and false for any other or empty reply. Data is set to a Boolean on every path,
 * which the boolean cast in sendHeartbeat relies on.
 */
package com.dralatro.oneononetutor.socket;

import com.github.gallerio.libDroid.util.StringUtils;
import com.dralatro.tutor.socket.dataProcess.BaseProcessor;
import com.dralatro.tutor.socket.dataProcess.ProcessorType;

public class HeartbeatProcessor extends BaseProcessor{
    public HeartbeatProcessor() {
        setType(ProcessorType.UserHeartbeat);
    }

    @Override
    public boolean onProcess(final String read) {
        boolean dataStep = false;
        data = null;
        strProcess = read;
        if (!StringUtils.isNullOrEmpty(read)) {
            data = dataStep = "The user is alive".equals(read);
        } else {
            data = false;
        }
        return dataStep;
    }
}

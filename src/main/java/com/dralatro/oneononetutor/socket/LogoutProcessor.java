/*
 * Reads the server's answer to a logout packet, setting data and the return value to true only for
 * the exact logout phrase. logOut clears the stored user ID and login flag only when data is true.
 */
package com.dralatro.oneononetutor.socket;

import com.github.gallerio.libDroid.util.StringUtils;
import com.dralatro.tutor.socket.dataProcess.BaseProcessor;
import com.dralatro.tutor.socket.dataProcess.ProcessorType;

public class LogoutProcessor extends BaseProcessor {
    public LogoutProcessor() {
        setType(ProcessorType.UserLogOut);
    }

    @Override
    public boolean onProcess(String read) {
        boolean dataStep = false;
        data = null;
        strProcess = read;
        if (!StringUtils.isNullOrEmpty(read)) {
            data = dataStep = "The user is logout".equals(read);
        } else {
            data = false;
        }
        return dataStep;
    }
}

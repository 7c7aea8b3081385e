/*
 * Reads the server's answer to a login packet, setting data and the return value to true only for
 * the exact connected phrase. log2Server copies data straight into its logged-in flag, so any
 * other reply counts as not logged in.
 */
package com.dralatro.oneononetutor.socket;

import com.github.gallerio.libDroid.util.StringUtils;
import com.dralatro.tutor.socket.dataProcess.BaseProcessor;
import com.dralatro.tutor.socket.dataProcess.ProcessorType;

public class LoginProcessor extends BaseProcessor{
    public LoginProcessor() {
        setType(ProcessorType.UserLogIn);
    }

    @Override
    public boolean onProcess(final String read) {
        boolean dataStep = false;
        data = null;
        strProcess = read;
        if (!StringUtils.isNullOrEmpty(read)) {
            data = dataStep = "The user is connected".equals(read);
        } else {
            data = false;
        }
        return dataStep;
    }
}

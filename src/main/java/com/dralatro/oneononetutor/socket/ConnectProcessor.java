/*
 * Interprets the server's reply to a start-class request, where the reply text itself is the
 * result. Empty input and two rejection phrases are the exceptions, and they leave data as an
 * empty string.
 */
package com.dralatro.oneononetutor.socket;

import com.github.gallerio.libDroid.util.StringUtils;
import com.github.gallerio.log4android.LogManager;
import com.dralatro.tutor.socket.dataProcess.BaseProcessor;
import com.dralatro.tutor.socket.dataProcess.ProcessorType;

public class ConnectProcessor extends BaseProcessor {

    public ConnectProcessor() {
        setType(ProcessorType.Connect);
    }

    @Override
    public boolean onProcess(final String read) {
        boolean dataStep = false;
        data = null;
        strProcess = read;

        // Every raw reply is logged before it is checked, and a rejection phrase gets a second log
        // line.
        com.github.gallerio.log4android.LogManager.i("ConnSerStr", read);
        if (StringUtils.isNullOrEmpty(read)) {
            data = "";
        } else {
            if ("The teacher is closed".equals(read)
                    || "The teacher can not be found".equals(read)) {
                data = "";
                com.github.gallerio.log4android.LogManager.i("connectInfo", read);
            } else {
                data = read;
                // This is the only place the method returns true, so a true result always comes
                // with non-empty reply text in data.
                dataStep = true;
            }
        }
        return dataStep;
    }
}

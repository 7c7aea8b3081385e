/*
 * Pulls a teacher ID out of a pushed message that starts with strTeacherID= and stores it in data
 * as a String, returning true. Non-matching text leaves data null, and empty input sets data to
 * false.
 */
package com.dralatro.oneononetutor.socket;

import com.github.gallerio.libDroid.util.StringUtils;
import com.dralatro.tutor.socket.dataProcess.BaseProcessor;
import com.dralatro.tutor.socket.dataProcess.ProcessorType;

public class ReservePushReceiverProcessor extends BaseProcessor{
    public ReservePushReceiverProcessor() {
        setType(ProcessorType.ReservePushReceiver);
    }

    @Override
    public boolean onProcess(final String read) {
        boolean dataStep = false;
        data = null;
        strProcess = read;
        if (!StringUtils.isNullOrEmpty(read)) {
            String prefix = "strTeacherID=";
            if (read.startsWith(prefix)) {
                // The end index drops the last character. For the prefix followed by 13 ID
                // characters and one more, data gets the 13 ID characters. A message that is only
                // the prefix makes the end index fall below the start, and substring throws.
                data = read.substring(prefix.length(), read.length() - 1);
                dataStep = true;
            }
        } else {
            data = false;
        }
        return dataStep;
    }
}

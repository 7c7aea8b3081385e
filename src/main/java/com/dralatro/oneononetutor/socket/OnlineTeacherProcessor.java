/*
 * Takes the server's reply to an online-teacher query and passes the raw reply through as data
 * when it is usable, returning true in that case.
 */
package com.dralatro.oneononetutor.socket;

import com.github.gallerio.libDroid.util.StringUtils;
import com.dralatro.tutor.socket.dataProcess.BaseProcessor;
import com.dralatro.tutor.socket.dataProcess.ProcessorType;

public class OnlineTeacherProcessor extends BaseProcessor {
    public OnlineTeacherProcessor() {
        setType(ProcessorType.UserGetTeacher);
    }

    @Override
    public boolean onProcess(final String read) {
        boolean dataStep = false;
        data = null;

        strProcess = read;
        if (StringUtils.isNullOrEmpty(read)) {
            data = "";
        } else {
            // This exact phrase marks a rejected query. Like empty input, it leaves data as an
            // empty string and makes the method return false.
            if ("The parameters are not right.".equals(read)) {
                data = "";
            } else {
                dataStep = true;
                data = read;
            }
        }
        return dataStep;
    }
}

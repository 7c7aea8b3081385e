package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 301: the version of the recorded-lesson list. */
public class WonderVersionProcess extends JsonProcess {

    public WonderVersionProcess() {
        super(ProcessorType.WonderFulVersion);
    }
}

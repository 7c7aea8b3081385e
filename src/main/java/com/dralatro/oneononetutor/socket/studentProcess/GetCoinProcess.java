/*
 * Ties StudentGetCoin to JsonProcess; an unparsable reply leaves data null and reports failure.
 */
package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 103: the student's coins. */
public class GetCoinProcess extends JsonProcess {

    public GetCoinProcess() {
        super(ProcessorType.StudentGetCoin);
    }
}

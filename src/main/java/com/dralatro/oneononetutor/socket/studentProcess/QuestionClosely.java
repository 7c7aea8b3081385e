package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.ProcessorType;

/** 503 push, handed to the socket listeners as its JSON text. */
public class QuestionClosely extends NotifyProcess {

    public QuestionClosely() {
        super(ProcessorType.QuestionClosely);
    }
}

/*
 * Chain link for the N_Finish state; handle() is empty, so the chain ends here.
 */
package com.dralatro.oneononetutor.chat.handlers;

public class FinishProcessor extends BaseStateProcessor{


    public FinishProcessor() {
        super(ChatFlowStateEnum.N_Finish);
    }

    @Override
    public void handle() {
    }
}

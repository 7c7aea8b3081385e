/*
 * Chain link for the N_Connect state; handle() is empty, so the chain ends here.
 */
package com.dralatro.oneononetutor.chat.handlers;

public class ConnectProcessor extends BaseStateProcessor{


    public ConnectProcessor() {
        super(ChatFlowStateEnum.N_Connect);
    }


    @Override
    public void handle() {
    }
}

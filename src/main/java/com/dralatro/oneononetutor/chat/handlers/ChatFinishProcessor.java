/*
 * Chain link for the N_ChatFinish state; handle() does nothing and forwards nothing.
 */
package com.dralatro.oneononetutor.chat.handlers;

public class ChatFinishProcessor extends BaseStateProcessor{


    public ChatFinishProcessor() {
        super(ChatFlowStateEnum.N_ChatFinish);
    }

    @Override
    public void handle() {
    }
}

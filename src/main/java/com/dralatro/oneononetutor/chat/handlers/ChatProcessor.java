/*
 * Chain link for the N_Chat state; handle() is empty, so the chain ends here.
 */
package com.dralatro.oneononetutor.chat.handlers;

public class ChatProcessor extends BaseStateProcessor{

    public ChatProcessor() {
        super(ChatFlowStateEnum.N_Chat);
    }

    @Override
    public void handle() {
    }
}

/*
 * Chain link for N_Request that forwards handle() to the next link only when curState is no longer
 * N_Request.
 */
package com.dralatro.oneononetutor.chat.handlers;

public class RequestProcessor extends BaseStateProcessor{

    public RequestProcessor() {
        super(ChatFlowStateEnum.N_Request);
    }

    @Override
    public void handle() {
        if (curState!=ChatFlowStateEnum.N_Request){
            super.handle();
        }
    }
}

/*
 * Base link of a chain of handlers for chat flow states: each processor keeps its state, an
 * optional context and its successor, and by default passes handle() down the chain.
 */
package com.dralatro.oneononetutor.chat.handlers;

import android.content.Context;

public class BaseStateProcessor {
    protected ChatFlowStateEnum curState;

    private BaseStateProcessor nextHandler;
    Context mContext;

    public BaseStateProcessor(Context context){
        mContext = context;
    }

    public BaseStateProcessor(ChatFlowStateEnum enumState) {
        curState = enumState;
    }

    /**
     * Default behaviour forwards to the successor; the chain stops at a link with no successor.
     */
    public void handle(){
        if (getNextHandler() != null) {
            getNextHandler().handle();
        }
    }

    public BaseStateProcessor getNextHandler() {
        return nextHandler;
    }

    public void setNextHandler(BaseStateProcessor nextHandler) {
        this.nextHandler = nextHandler;
    }
}

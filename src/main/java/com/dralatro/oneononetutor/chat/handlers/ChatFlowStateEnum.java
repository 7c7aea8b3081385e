/*
 * Stages of a one-on-one chat session, from request through evaluation to finish.
 */
package com.dralatro.oneononetutor.chat.handlers;

public enum ChatFlowStateEnum {
    N_Request,//初始状态
    N_Connect,//呼叫中或正在连接
    N_Chat,
    N_ChatFinish,
    O_Evaluate,
    N_Finish//结束
}

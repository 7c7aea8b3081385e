/*
 * A MessageEvent tagged with the update-message-tip-number constant, with no extra data.
 */
package com.dralatro.oneononetutor.event;

/**
 * 更新消息提示数
 */
public class UpdateMessageTipNumEvent extends MessageEvent {

    public UpdateMessageTipNumEvent(){
        super(EVENT_UPDATE_MESSAGE_TIP_NUM);
    }
}

/*
 * A MessageEvent tagged with the send-message-statistic-request constant, with no extra data.
 */
package com.dralatro.oneononetutor.event;

/**
 * 发送消息通知统计请求
 */
public class SendMessageStatisticRequestEvent extends MessageEvent {

    public SendMessageStatisticRequestEvent() {
        super(EVENT_SEND_MESSAGE_STATISTIC_REQUESET);
    }
}

/*
 * A MessageEvent tagged with the cancel-reservation constant, with no extra data.
 */
package com.dralatro.oneononetutor.event;

/**
 *   消息通知取消预约
 */
public class CancelReserveEvent extends MessageEvent {

    public CancelReserveEvent(){
        super(EVENT_CANCEL_RESERVATION);
    }
}

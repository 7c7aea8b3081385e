/*
 * A MessageEvent tagged with the clear-reservation-map constant, with no extra data.
 */
package com.dralatro.oneononetutor.event;

/**
 *   消息通知清除所有预约信息映射表
 */
public class ClearReserveEvent extends MessageEvent {

    public ClearReserveEvent(){
        super(EVENT_CLEAR_RESERVATION_MAP);
    }
}

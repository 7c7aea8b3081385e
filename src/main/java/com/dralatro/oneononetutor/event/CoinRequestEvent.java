/*
 * A MessageEvent tagged with the request-coin constant, with no extra data.
 */
package com.dralatro.oneononetutor.event;

/**
 * 请求课程币
 */
public class CoinRequestEvent extends MessageEvent {

    public CoinRequestEvent() {
        super(EVENT_REQUEST_COIN);
    }
}

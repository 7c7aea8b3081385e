/*
 * A MessageEvent tagged with the cancel-your-turn constant, with no extra data.
 */
package com.dralatro.oneononetutor.event;

/**
 * 取消轮到你通知
 */
public class CancelYourTurnNotify extends MessageEvent {

    public CancelYourTurnNotify() {
        super(EVENT_CANCEL_YOUR_TURN_NOTIFY);
    }
}

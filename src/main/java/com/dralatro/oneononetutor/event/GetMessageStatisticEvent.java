/*
 * Message event with a fixed label string and no fields of its own.
 */
package com.dralatro.oneononetutor.event;

public class GetMessageStatisticEvent extends MessageEvent {

    public GetMessageStatisticEvent() {
        super("update main red point");
    }
}

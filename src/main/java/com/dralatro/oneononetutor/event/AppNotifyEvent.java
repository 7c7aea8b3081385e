/*
 * Carries a notification type and a count, with the count defaulting to 0, under the app-notify
 * tag.
 */
package com.dralatro.oneononetutor.event;

/**
 * 应用通知事件
 */
public class AppNotifyEvent extends MessageEvent {

    public int type;
    public int count;

    public AppNotifyEvent(int type) {
        this(type, 0);
    }

    public AppNotifyEvent(int type, int count) {
        super(EVENT_APP_NOTIFY);
        this.type = type;
        this.count = count;
    }
}

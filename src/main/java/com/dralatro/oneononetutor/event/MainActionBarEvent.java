/*
 * Carries everything needed to refresh the main action bar: a title, one action label with its
 * click listener, and an alarm click listener. It is sent under the main-action-bar tag.
 */
package com.dralatro.oneononetutor.event;

import android.view.View;

/**
 * 更新主页actionBar事件
 */
public class MainActionBarEvent extends MessageEvent {

    public String title;
    public String action1;
    public View.OnClickListener action1Listener;
    public View.OnClickListener alarmListener;

    public MainActionBarEvent(String title, String action1, View.OnClickListener action1Listener, View.OnClickListener alermListener) {
        super(EVENT_MAIN_ACTIONBAR);
        this.title = title;
        this.action1 = action1;
        this.action1Listener = action1Listener;
        // The constructor parameter spelled alermListener is stored in the field alarmListener.
        this.alarmListener = alermListener;
    }
}

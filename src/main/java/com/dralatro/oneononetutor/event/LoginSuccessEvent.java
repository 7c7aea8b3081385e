/*
 * A MessageEvent tagged with the login-success constant, with no extra data.
 */
package com.dralatro.oneononetutor.event;

/**
 * 用户登陆成功
 */
public class LoginSuccessEvent extends MessageEvent {

    public LoginSuccessEvent() {
        super(EVENT_LOGIN_SUCCESS);
    }
}

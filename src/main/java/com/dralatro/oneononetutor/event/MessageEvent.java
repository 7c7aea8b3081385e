/*
 * Base event whose only state is a final message string. Each subclass passes one of the constants
 * below to this constructor, so a receiver can tell events apart either by class or by comparing
 * message with these constants.
 */
package com.dralatro.oneononetutor.event;

/**
 * 消息事件
 */

public class MessageEvent {

    /**
     * These strings serve as the event identifiers. The text of EVENT_UPDATE_MESSAGE_TIP_NUM does
     * not match its name, so compare against the constants rather than against literals.
     */
    public static final String EVENT_SEND_MESSAGE_STATISTIC_REQUESET = "send message statistic request";

    public static final String EVENT_TEACHER_OFF = "teacher off";

    public static final String EVENT_CANCEL_YOUR_TURN_NOTIFY = "cancel your turn notify";
    public static final String EVENT_CANCEL_TEACHER_OFF_NOTIFY = "cancel teacher off notify";
    public static final String EVENT_CANCEL_RESERVATION = "cancel reservation";
    public static final String EVENT_CLEAR_RESERVATION_MAP = "clear reservation map";

    public static final String EVENT_UPDATE_MESSAGE_TIP_NUM = "update main red point";

    public static final String EVENT_APP_NOTIFY = "app notify";

    public static final String EVENT_LOGIN_SUCCESS = "login success";

    public static final String EVENT_MAIN_ACTIONBAR = "main action bar";

    public static final String EVENT_REQUEST_COIN = "request coin";

    public static final String EVENT_COIN_HAD_CHANGE = "coin had change";

    /**
     * Set once in the constructor and final afterwards. Subclasses fix it to their own constant.
     */
    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}

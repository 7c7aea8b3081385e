/*
 * Posts messages on an Android Handler keyed by their what code. Most overloads first drop any
 * queued message with the same what, so the newest call replaces a pending one instead of stacking
 * behind it. cancelAll empties the queue.
 */
package com.dralatro.oneononetutor.api;

import android.os.Handler;
import android.os.Message;

public class RefreshHandler extends Handler {

    public void sendMessage(int what, int arg1) {
        removeMessages(what);
        Message message = obtainMessage(what);
        message.arg1 = arg1;
        sendMessage(message);
    }

    public void sendMessage(int what) {
        removeMessages(what);
        Message message = obtainMessage(what);
        sendMessage(message);
    }

    public void sendMessage(int what, Object obj) {
        removeMessages(what);
        Message message = obtainMessage(what);
        message.obj = obj;
        sendMessage(message);
    }

    /**
     * Unlike the other overloads, this one keeps earlier queued messages with the same what, so
     * repeated calls line up one after another.
     */
    public void sendMessage(int what, int arg1, Object obj) {
        Message message = obtainMessage(what);
        message.obj = obj;
        message.arg1 = arg1;
        sendMessage(message);
    }

    public void sendMessageDelayed(int what, Object obj, int delay) {
        removeMessages(what);
        Message message = obtainMessage(what);
        message.obj = obj;
        sendMessageDelayed(message, delay);
    }

    public void cancelAll() {
        // A null token makes removeCallbacksAndMessages drop every pending runnable and message on
        // this handler.
        removeCallbacksAndMessages(null);
    }
}

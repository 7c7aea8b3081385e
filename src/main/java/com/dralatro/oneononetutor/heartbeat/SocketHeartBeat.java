/*
 * Keeps a heartbeat going while the instance lives: a Handler message fires every 5000 ms, sends
 * ACTION_HEARTBEAT and schedules the next one, and HeartBeatReceiver turns each broadcast into a
 * socket heartbeat.
 */
package com.dralatro.oneononetutor.heartbeat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SocketHeartBeat {

    private static final int SEND_HEARTBEAT = 1;
    public static final String ACTION_HEARTBEAT = "com.dralatro.cyvabex.heartbeat";

    public static final String TAG = "SocketHeartBeat";

    private PendingIntent PI;

    private HeartBeatHandler mHandler;

    private Context context;
    private AlarmManager alarmManager;

    public SocketHeartBeat(Context context) {
        this.context = context;
        // The no-argument Handler constructor binds to the calling thread's Looper, so the
        // constructor must run on a thread that has one.
        mHandler = new HeartBeatHandler(
                new WeakReference<SocketHeartBeat>(this));
        // The first broadcast comes 5 s after construction, and each later one 5 s after the
        // previous.
        mHandler.sendEmptyMessageDelayed(SEND_HEARTBEAT, 5000);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Removing pending SEND_HEARTBEAT messages ends the chain, because only handleMessage
     * reschedules it.
     */
    public void cancel() {
        mHandler.removeMessages(SEND_HEARTBEAT);
        if (PI != null) PI.cancel();
        if (alarmManager != null && PI != null) {
            alarmManager.cancel(PI);
        }
    }

    private static class HeartBeatHandler extends Handler {

        /**
         * Through the weak reference, a pending message does not keep the SocketHeartBeat
         * reachable; once it is collected, get returns null, nothing is rescheduled and the loop
         * ends.
         */
        WeakReference<SocketHeartBeat> reference;

        public HeartBeatHandler(
                WeakReference<SocketHeartBeat> reference) {
            this.reference = reference;
        }

        @Override
        public void handleMessage(Message msg) {
            SocketHeartBeat heartBeat = reference.get();
            switch (msg.what) {
                case SEND_HEARTBEAT:
                    if (heartBeat != null) {
                        heartBeat.context.sendBroadcast(new Intent(
                                ACTION_HEARTBEAT));
                        heartBeat.mHandler.sendEmptyMessageDelayed(
                                SEND_HEARTBEAT, 5000);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}

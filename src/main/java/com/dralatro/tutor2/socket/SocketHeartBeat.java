/*
 * Schedules a repeating wake-up alarm that broadcasts ACTION_HEARTBEAT, first five minutes after
 * construction and then every five minutes. cancel stops the alarm and releases its PendingIntent.
 */
package com.dralatro.tutor2.socket;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class SocketHeartBeat {

    public static final String ACTION_HEARTBEAT = "com.dralatro.tutor.socket.heartbeat";//每5分钟广播一次的心跳Action

    private PendingIntent PI;
    private AlarmManager alarmManager;

    public SocketHeartBeat(Context context) {
        Intent intent = new Intent(ACTION_HEARTBEAT);
        PI = PendingIntent.getBroadcast(context,0,intent,0);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long interval = 1000L * 60 * 5; //5分钟后首次触发，之后每5分钟重复
        // RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm fires.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + interval, interval, PI);
    }

    public void cancel() {
        if(alarmManager != null) {
            alarmManager.cancel(PI);
        }
        if(PI != null) {
            PI.cancel();
        }
    }

}

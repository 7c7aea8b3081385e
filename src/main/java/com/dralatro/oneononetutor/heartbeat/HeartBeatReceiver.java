/*
 * Answers the periodic heartbeat broadcast by sending one heartbeat over the user socket. The send
 * runs on a shared executor, not on the broadcast thread.
 */
package com.dralatro.oneononetutor.heartbeat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.github.gallerio.libDroid.util.MiscUtils;
import com.github.gallerio.log4android.LogManager;
import com.dralatro.oneononetutor.socket.UserSocketManager;

public class HeartBeatReceiver extends BroadcastReceiver {

    final static String TAG = "HeartBeatReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if (action.equals(SocketHeartBeat.ACTION_HEARTBEAT)) {
            MiscUtils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    doHeartBeat();
                }
            });
        }
    }


    /**
     * A false result from sendHeartbeat counts as a need to reconnect, but here it is only logged.
     */
    public static void doHeartBeat() {
        boolean shouldReconnect = !UserSocketManager.getInstance().sendHeartbeat();
        if (shouldReconnect) {
            LogManager.d(TAG, "user heartbeat [should reconnect]=" + shouldReconnect);
        }
    }

}

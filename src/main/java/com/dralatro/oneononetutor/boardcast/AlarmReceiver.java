/*
 * Routes alarm broadcasts by action. The heartbeat action is handed to the MiscUtils background
 * executor, and every other action goes to one static callback that other code registers through
 * the setter. Registration is shared across all receiver instances, because the callback is a
 * static field.
 */
package com.dralatro.oneononetutor.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.github.gallerio.libDroid.util.MiscUtils;

public class AlarmReceiver extends BroadcastReceiver {

	static final String TAG = "BroadcastReceiver";

	private String URL;

	public interface ReciveAlarmCallback {

		/**
		 * 接收到其它闹钟回调
		 */
		void onReceive();
	}

	/**
	 * Holds only one callback at a time. Setting a new one replaces the old one, and setting null
	 * stops non-heartbeat alarms from being forwarded.
	 */
	private static ReciveAlarmCallback reciveAlarmCallback = null;

	public static ReciveAlarmCallback getReciveAlarmCallback() {
		return reciveAlarmCallback;
	}

	public static void setReciveAlarmCallback(ReciveAlarmCallback reciveAlarmCallback) {
		AlarmReceiver.reciveAlarmCallback = reciveAlarmCallback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action string is compared with equals on getAction(), so the intent must carry an
		// action.
		if (intent.getAction().equals("com.dralatro.tutor.socket.heartbeat")) {
			// The heartbeat runs on the executor, so onReceive, which runs on the main thread,
			// returns without waiting for it.
			MiscUtils.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					doHeartbeat();
				}
			});
		} else {
			// Alarms that arrive before any callback is registered are dropped.
			if (reciveAlarmCallback != null) {
				reciveAlarmCallback.onReceive();
			}
		}
	}

	private void doHeartbeat() {
	}
}

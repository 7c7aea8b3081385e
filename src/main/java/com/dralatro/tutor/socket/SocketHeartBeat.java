/*
 * Broadcasts ACTION_HEARTBEAT every 5 seconds, starting 5 seconds after construction, through a
 * Handler message that reposts itself each time it runs. cancel removes the pending message, which
 * ends the chain. The handler holds only a weak reference, so the chain also stops once this
 * object has been collected.
 */
package com.dralatro.tutor.socket;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SocketHeartBeat {

	public static final String ACTION_HEARTBEAT = "com.dralatro.tutor.socket.heartbeat";
	
	private static final int START_HEARTBEAT = 1;

	private Context context;

	private HeartBeatHandler mHandler = new HeartBeatHandler(new WeakReference<SocketHeartBeat>(this));

	public SocketHeartBeat(Context context) {
		this.context = context;
		mHandler.sendEmptyMessageDelayed(START_HEARTBEAT, 5000);
	}
	
	public void cancel() {
		mHandler.removeMessages(START_HEARTBEAT);
	}

	/**
	 * Static so that queued messages do not keep the SocketHeartBeat alive.
	 */
	private static class HeartBeatHandler extends Handler {
		private WeakReference<SocketHeartBeat> reference;

		public HeartBeatHandler(WeakReference<SocketHeartBeat> reference) {
			this.reference = reference;
		}

		@Override
		public void handleMessage(Message msg) {
			SocketHeartBeat heartBeat = reference.get();
			if (heartBeat == null) {
				return;
			}
			switch (msg.what) {
				case START_HEARTBEAT:
					heartBeat.context.sendBroadcast(new Intent(
							ACTION_HEARTBEAT));
					// Reposting here is what keeps the heartbeat repeating; cancel works by
					// removing this pending message.
					heartBeat.mHandler.sendEmptyMessageDelayed(START_HEARTBEAT, 5000);
					break;
			}
		}
	}
}

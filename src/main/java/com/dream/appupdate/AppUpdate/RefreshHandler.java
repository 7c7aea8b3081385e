package com.dream.appupdate.AppUpdate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class RefreshHandler extends Handler{
	public RefreshHandler() {
		super();
	}

	public RefreshHandler(Looper looper) {
		super(looper);
	}
	
	/**
	 * send Asynchronous msg
	 * @param msgId message id
	 * @param object message object
	 */
	public void sendMsgAndObj(int msgId,Object object){
		Message msg = obtainMessage(msgId);
		msg.obj = object;
		sendMessage(msg);
	}

	public void sendSyncMessageAndArg(int what, int arg1) {
		// sync by remove other
		removeMessages(what);

		Message msg = obtainMessage(what);
		msg.arg1 = arg1;

		sendMessage(msg);
	}

	public void sendSyncMessage(int what) {
		// sync by remove other
		removeMessages(what);

		Message msg = obtainMessage(what);
		sendMessage(msg);
	}

	public void sendSyncMessageAndObj(int what, Object object) {
		// sync by remove other
		removeMessages(what);

		Message msg = obtainMessage(what);
		msg.obj = object;
		sendMessage(msg);
	}

}

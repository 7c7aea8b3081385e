package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.oneononetutor.event.AppNotifyEvent;
import com.dralatro.tutor.socket.ProcessorType;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * A notification push (501-503, 601-608): besides handing its JSON to the socket listeners, it tells
 * the app through an AppNotifyEvent of its cmd and, for a coin award, the coins (F_coin).
 */
abstract class NotifyProcess extends JsonProcess {

    NotifyProcess(ProcessorType type) {
        super(type);
    }

    @Override
    public boolean onProcess(String msg) {
        if (!super.onProcess(msg)) {
            return false;
        }
        try {
            EventBus.getDefault().post(new AppNotifyEvent(getType().getValue(), new JSONObject(msg).optInt("F_coin")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
}

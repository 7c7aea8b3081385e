package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.oneononetutor.event.AppNotifyEvent;
import com.dralatro.tutor.socket.BaseProcessor;
import com.dralatro.tutor.socket.ProcessorType;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * A socket reply or push whose JSON text is kept as both the process string (AnalysisProcessorUtils
 * reads it) and the data (callers parse it with Gson). The message and award pushes (501 to 609)
 * are also posted as an AppNotifyEvent carrying the awarded coins (F_coin, 0 when absent).
 */
abstract class JsonProcess extends BaseProcessor {

    JsonProcess(ProcessorType type) {
        setType(type);
    }

    @Override
    public boolean onProcess(String msg) {
        strProcess = msg;
        try {
            JSONObject json = new JSONObject(msg);
            data = msg;
            int type = getType().getValue();
            if (type >= 501 && type <= 609) {
                EventBus.getDefault().post(new AppNotifyEvent(type, json.optInt("F_coin")));
            }
            return true;
        } catch (JSONException e) {
            data = null;
            return false;
        }
    }
}

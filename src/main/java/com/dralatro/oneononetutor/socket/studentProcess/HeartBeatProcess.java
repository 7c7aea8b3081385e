/*
 * Parses the heartbeat reply itself instead of going through JsonProcess, turning it into a
 * Boolean rather than keeping the text.
 */
package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.BaseProcessor;
import com.dralatro.tutor.socket.ProcessorType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 101: the heartbeat reply. Its data is true when the server answers responseNo "0".
 */
public class HeartBeatProcess extends BaseProcessor {

    public HeartBeatProcess() {
        setType(ProcessorType.StudentHeartBeat);
    }

    @Override
    public boolean onProcess(String msg) {
        strProcess = msg;
        try {
            // A missing responseNo reads as "", so {} gives data false while the call still
            // returns true.
            data = "0".equals(new JSONObject(msg).optString("responseNo"));
            return true;
        } catch (JSONException e) {
            data = Boolean.FALSE;
            return false;
        }
    }
}

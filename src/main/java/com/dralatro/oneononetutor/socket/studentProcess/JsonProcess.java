package com.dralatro.oneononetutor.socket.studentProcess;

import com.dralatro.tutor.socket.BaseProcessor;
import com.dralatro.tutor.socket.ProcessorType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A socket reply or push whose JSON text is kept as both the process string (AnalysisProcessorUtils
 * reads it) and the data (callers parse it with Gson).
 */
abstract class JsonProcess extends BaseProcessor {

    JsonProcess(ProcessorType type) {
        setType(type);
    }

    @Override
    public boolean onProcess(String msg) {
        strProcess = msg;
        try {
            new JSONObject(msg);
            data = msg;
            return true;
        } catch (JSONException e) {
            data = null;
            return false;
        }
    }
}

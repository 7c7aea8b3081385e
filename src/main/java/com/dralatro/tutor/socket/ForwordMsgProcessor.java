/*
 * A BaseProcessor registered as type ForwardMessage that passes raw byte buffers to an optional
 * GetTracesStr callback and does nothing with string messages. Both onProcess overloads return
 * false. The isStop flag is only stored and exposed through its accessors.
 */
package com.dralatro.tutor.socket;

public class ForwordMsgProcessor extends BaseProcessor {

    /**
     * False after construction; only setStop changes it.
     */
    private boolean isStop;

    GetTracesStr getTracesStr;



    public ForwordMsgProcessor() {
        isStop = false;
        setType(ProcessorType.ForwardMessage);
    }


    @Override
    public boolean onProcess(String message) {

        return false;
    }

    /**
     * The buffer is handed over unchanged; without a callback it is dropped.
     */
    public boolean onProcess(byte[] buffer) {
        if (getTracesStr!=null) {
            getTracesStr.translateTraces(buffer);
        }
        return false;
    }

    public void setStop(boolean isStop) {
        this.isStop = isStop;
    }

    public boolean isStop() {
        return isStop;
    }

    public void setGetTracesStr(GetTracesStr getTracesStr) {
        this.getTracesStr = getTracesStr;
    }

    public interface GetTracesStr {
        void translateTraces(byte[] buff);
    }

}

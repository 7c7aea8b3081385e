/*
 * Base for senders that run as a Runnable. run reports the start, calls the subclass's send up to
 * three times, then reports full progress and the outcome to the listener. Subclasses implement
 * send and sendScreenShot and call the protected onProgress and onTransFinish hooks, which do
 * nothing when no listener is set. The volatile stop flag is set by stop and cleared by
 * resetStatus or setParams, so it must be cleared before a stopped sender is run again.
 */
package com.dralatro.tutor2.sendFile;

import java.util.Map;

public abstract class AbsSender implements Runnable {

    public static final int TRANS_BUFFER = 1024;

    private ITransListener iTransListener;

    protected int max = 100;
    protected int curPrg = 0;
    /**
     * volatile so that a stop() called on another thread is seen by the retry loop in run.
     */
    protected volatile boolean stop;

    protected String fileName;
    int paraPage;
    protected float x;
    protected float y;
    protected int mode;
    protected Map<String, String> params;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getParaPage() {
        return paraPage;
    }

    public void setParaPage(int paraPage) {
        this.paraPage = paraPage;
    }

    protected abstract boolean send(int count);

    protected abstract boolean sendScreenShot(String targetFile);

    @Override
    public void run() {
        curPrg = 0;
        onBeforeStart();
        boolean isFinished = false;
        // Attempts run with count 0, 1 and 2. Calling stop() ends the loop before the next
        // attempt. If stop is already set, no attempt runs and isFinished stays false.
        for (int i = 0; i < 3 && !stop; i++) {
            isFinished = send(i);
            if (isFinished) {
                break;
            } else try {
                // The pause also follows the third failed attempt, before the finish is reported.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // max is 100, so listeners always get 100 at the end, whether or not the send succeeded.
        onProgress(max, max);
        onFinish(isFinished);
    }

    public void resetStatus() {
        stop = false;
    }

    public void stop() {
        stop = true;
    }

    public ITransListener getProgressListener() {
        return iTransListener;
    }

    public void setProgressListener(ITransListener progress) {
        this.iTransListener = progress;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
        // Clearing stop here lets a sender that was stopped run again with new parameters.
        resetStatus();
    }

    protected void onProgress(final int num, final int total) {
        // Integer percent: 30 of 120 gives 25. A total of 0 reports nothing.
        if (total != 0) {
            onProgress(num * 100 / total);
        }
    }

    private void onProgress(final int progress) {
        if (getProgressListener() != null) {
            getProgressListener().onProgress(this, progress);
        }
    }

    protected void onBeforeStart() {
        if (getProgressListener() != null) {
            getProgressListener().onBeforeTrans();
        }
    }

    protected void onFinish(boolean success) {
        if (getProgressListener() != null) {
            getProgressListener().onFinish(this, success);
        }
    }

    protected void onTransFinish(String result, int paraPage) {
        if (getProgressListener() != null) {
            getProgressListener().onTransFinish(this, result, paraPage);
        }
    }
}

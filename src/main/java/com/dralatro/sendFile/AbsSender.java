/*
 * Base class for a file sender run as a Runnable. run makes up to three calls to the subclass's
 * send and reports start, progress and finish to an optional ITransListener. The volatile stop
 * flag is set by stop and cleared by resetStatus or setParams, so a sender that was stopped must
 * be reset before it can send again. Subclasses also carry a position (x, y), mode, page, file
 * name and request parameters.
 */
package com.dralatro.sendFile;

import java.util.Map;

/**
 * <p/>
 * 发送文件的抽象类。定义了发送文件通用的一些成员变量和函数
 *
 */
public abstract class AbsSender implements Runnable {
    public static final int TRANS_BUFFER = 1024;
    /**
     * Progress scale; run reports this.max out of this.max, which onProgress turns into 100
     * percent.
     */
    protected int max = 100;
    protected int curPrg = 0;
    /**
     * Volatile so a stop() from another thread is seen by the loop in run and by a running send.
     */
    protected volatile boolean stop;
    protected float  x;
    protected float y;
    protected int mode;
    int paraPage;
    protected Map<String, String> params;
    protected String fileName;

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

    /**
     * Makes up to three send attempts 100 ms apart, ending at the first success or once stop is
     * set. Completion and onFinish are reported even on failure. If stop was already set, no
     * attempt runs and onFinish reports false.
     */
    public void run() {
        curPrg = 0;
        onBeforeStart();
        boolean allRight = false;
        // The local max counts attempts and shadows the progress field, which is why the final
        // report uses this.max.
        int max = 3;
        for (int i = 0; i < max && !stop; i++) {
            allRight = send(i);
            if (allRight)
                break;
            try {
                // The pause also runs after a third failed attempt, just before the loop ends.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // 100 percent is always reported before onFinish, even when every attempt failed.
        onProgress(this.max, this.max);
        onFinish(allRight);
    }

    /**
     * 发送文件的实际操作。子类要重写此方法,应注意判断stop值，如果为true则退出发送
     *
     * @param time 发送次数，每次发送最多尝试三次，即支持2次重传
     * @return true 发送成功
     */
    protected abstract boolean send(int time);

    /**
     * 发送截图
     *
     * @param filePath 文件路径
     */
    protected abstract boolean sendScreenShot(String filePath);

    public void resetStatus() {
        stop = false;
    }

    public void stop() {
        stop = true;
    }

    private ITransListener iTransListener;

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
        // New parameters clear any earlier stop, so the next run can make its attempts.
        resetStatus();
    }

    /**
     * Scales to a percent in int arithmetic; for example 512 of 1024 gives 512*100/1024 = 50. A
     * max of 0 reports nothing, which avoids division by zero.
     */
    protected void onProgress(int progress, int max) {
        if (max != 0)
            onProgress(progress * 100 / max);
    }

    private void onProgress(int progress) {
        if (getProgressListener() != null)
            getProgressListener().onProgress(this, progress);
    }


    protected void onBeforeStart() {
        if (getProgressListener() != null)
            getProgressListener().onBeforeTrans();
    }

    protected void onFinish(boolean success) {
        if (getProgressListener() != null)
            getProgressListener().onFinish(this, success);
    }

    /**
     * Hook for subclasses to report a finished item with its title and page; run itself does not
     * call it.
     */
    protected void onTransFinish(String title, int page) {
        if (getProgressListener() != null)
            getProgressListener().onTransFinish(this, title, page);
    }


}

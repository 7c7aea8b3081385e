package com.github.gallerio.easydownload.feeds;

/**
 * What a download listener sees of a task: where it comes from, where it goes, the caller's own
 * data, and its state.
 */
public class BaseFeed {

    public static final int STATE_WAITING = 0x01;
    public static final int STATE_DOWNLOADING = 0x02;
    public static final int STATE_FINISHED = 0x04;
    /** A failure: every failure state has bits 8 to 15 set. */
    public static final int STATE_FAILED = 0xff01;

    protected String downloadUrl;
    protected String saveDir;
    protected String fileName;
    protected String userData;
    protected String userData2;
    protected volatile int state;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public void setUserData2(String userData2) {
        this.userData2 = userData2;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

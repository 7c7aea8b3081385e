package com.github.gallerio.easydownload.feeds;

/**
 * A download task for {@link com.github.gallerio.easydownload.core.DownloadPool}: the feed plus how
 * the pool runs it.
 */
public class TaskFeed extends BaseFeed {

    private int maxRetryTimes;
    private long lastTime;
    private boolean deleteExistFile;
    private boolean writeToDb;

    public int getMaxRetryTimes() {
        return maxRetryTimes;
    }

    /** Further attempts after a failed one. */
    public void setMaxRetryTimes(int maxRetryTimes) {
        this.maxRetryTimes = maxRetryTimes;
    }

    public long getLastTime() {
        return lastTime;
    }

    /** The longest the task may last, in ms, retries included; 0 or less for no limit. */
    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public boolean isDeleteExistFile() {
        return deleteExistFile;
    }

    /** True: a file already at the target is replaced. False: it counts as downloaded. */
    public void setDeleteExistFile(boolean deleteExistFile) {
        this.deleteExistFile = deleteExistFile;
    }

    /**
     * Kept with the task only: the pool keeps no record of finished tasks, and nothing in the
     * program reads one back.
     */
    public void setWriteToDb(boolean writeToDb) {
        this.writeToDb = writeToDb;
    }
}

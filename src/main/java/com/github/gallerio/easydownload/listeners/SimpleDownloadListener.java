package com.github.gallerio.easydownload.listeners;

import com.github.gallerio.easydownload.feeds.BaseFeed;

/**
 * Hears every task of the pool; override what is needed. The calls come on the pool's download
 * thread, so a listener that touches views posts to the main thread itself.
 */
public class SimpleDownloadListener {

    /** Before a task downloads; returning false drops the task. */
    public boolean onStart(BaseFeed feed) {
        return true;
    }

    public void onProgress(BaseFeed feed, long downloadedSize, long totalSize) {
    }

    /** A new state, one of BaseFeed's STATE_ values. */
    public void onStateChanged(BaseFeed feed, int state) {
    }

    /** The file is complete at saveDir/fileName. Not called for a failed task. */
    public void onTaskFinish(BaseFeed feed) {
    }
}

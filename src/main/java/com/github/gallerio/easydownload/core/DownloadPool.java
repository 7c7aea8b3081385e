/*
 * Each add marks the task waiting and queues it on a fixed pool of threads. There, download checks
 * the listeners and the task's fields and handles an existing target, then tries fetch up to
 * maxRetryTimes + 1 times within an optional time limit. fetch streams the HTTP body into the temp
 * file with throttled progress reports, and download renames the file into place on success. The
 * listener list is shared by all threads, and every callback after the WAITING one runs on a pool
 * thread.
 */
package com.github.gallerio.easydownload.core;

import com.github.gallerio.easydownload.feeds.BaseFeed;
import com.github.gallerio.easydownload.feeds.TaskFeed;
import com.github.gallerio.easydownload.listeners.SimpleDownloadListener;
import com.github.gallerio.libDroid.util.StringUtils;
import com.github.gallerio.log4android.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads tasks over HTTP on its own threads and tells every registered listener about each
 * task: onStart, state changes, progress, and onTaskFinish once the file is in place. A file is
 * written under a ".tmp" name and renamed when complete, so a half file never shows at the target.
 */
public class DownloadPool {
    private static final String TAG = "DownloadPool";

    /**
     * At most three downloads run at once; further tasks wait in the executor's queue.
     */
    private static final int THREAD_COUNT = 3;
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final long RETRY_DELAY = 1000L;
    private static final long PROGRESS_INTERVAL = 200L;

    private static DownloadPool sInstance;

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(THREAD_COUNT);
    /**
     * Copy-on-write, so listeners can be added or removed while a download thread iterates over
     * them.
     */
    private final List<SimpleDownloadListener> mListeners = new CopyOnWriteArrayList<SimpleDownloadListener>();

    private DownloadPool() {
    }

    public static synchronized DownloadPool getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadPool();
        }
        return sInstance;
    }

    public void addDownloadListener(SimpleDownloadListener listener) {
        // Null and already registered listeners are ignored.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeDownloadListener(SimpleDownloadListener listener) {
        mListeners.remove(listener);
    }

    /** Queues the task; it runs when a download thread is free. */
    public void add(final TaskFeed feed) {
        // Runs on the caller's thread, before the task is queued.
        changeState(feed, BaseFeed.STATE_WAITING);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(feed);
            }
        });
    }

    private void download(TaskFeed feed) {
        for (SimpleDownloadListener listener : mListeners) {
            // The first listener that returns false stops the task. Later listeners are not asked,
            // and the state stays WAITING.
            if (!listener.onStart(feed)) {
                LogManager.i(TAG, "task dropped by a listener: " + feed.getDownloadUrl());
                return;
            }
        }
        if (StringUtils.isNullOrEmpty(feed.getDownloadUrl()) || StringUtils.isNullOrEmpty(feed.getSaveDir())
                || StringUtils.isNullOrEmpty(feed.getFileName())) {
            LogManager.e(TAG, "task without url, folder or file name: " + feed.getDownloadUrl());
            changeState(feed, BaseFeed.STATE_FAILED);
            return;
        }
        File dir = new File(feed.getSaveDir());
        dir.mkdirs();
        File target = new File(dir, feed.getFileName());
        // Without deleteExistFile an existing file counts as done: listeners get FINISHED and
        // onTaskFinish with nothing fetched.
        if (target.exists()) {
            if (!feed.isDeleteExistFile()) {
                finish(feed);
                return;
            }
            target.delete();
        }
        File temp = new File(dir, feed.getFileName() + ".tmp");
        // The limit covers all attempts and pauses; e.g. a lastTime of 60000 allows one minute
        // from here, and 0 or less means no limit.
        long deadline = feed.getLastTime() > 0
                ? System.currentTimeMillis() + feed.getLastTime() : Long.MAX_VALUE;
        // A maxRetryTimes of 2 gives three tries, with a one-second pause before the second and
        // third. An interrupt during a pause gives up.
        for (int attempt = 0; attempt <= feed.getMaxRetryTimes(); attempt++) {
            if (attempt > 0) {
                try {
                    Thread.sleep(RETRY_DELAY);
                } catch (InterruptedException e) {
                    break;
                }
            }
            changeState(feed, BaseFeed.STATE_DOWNLOADING);
            try {
                fetch(feed, temp, deadline);
                // A failed rename counts as a failed attempt, and the file is fetched again.
                if (!temp.renameTo(target)) {
                    throw new IOException("cannot move the file to " + target);
                }
                finish(feed);
                return;
            } catch (IOException e) {
                LogManager.e(TAG, "download failed (attempt " + (attempt + 1) + "): "
                        + feed.getDownloadUrl() + ", " + e);
                // A refused request or a spent time limit does not get better by asking again.
                if (e instanceof ClientErrorException || System.currentTimeMillis() >= deadline) {
                    break;
                }
            }
        }
        // Any partial temp file is removed before FAILED is reported.
        temp.delete();
        changeState(feed, BaseFeed.STATE_FAILED);
    }

    private void fetch(TaskFeed feed, File temp, long deadline) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(feed.getDownloadUrl()).openConnection();
        InputStream in = null;
        OutputStream out = null;
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            int code = conn.getResponseCode();
            // 4xx codes throw ClientErrorException so download stops retrying. Any other code
            // except 200 is a plain IOException and is retried.
            if (code >= 400 && code < 500) {
                throw new ClientErrorException("HTTP " + code);
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            // -1 when the server sends no length.
            long total = conn.getContentLength();
            in = conn.getInputStream();
            // FileOutputStream truncates the temp file, so each attempt starts from the first
            // byte.
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            long done = 0;
            long lastReport = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                long now = System.currentTimeMillis();
                if (now > deadline) {
                    throw new IOException("task took longer than " + feed.getLastTime() + " ms");
                }
                // lastReport starts at 0, so the first chunk always reports; after that there is
                // at most one report per 200 ms.
                if (now - lastReport >= PROGRESS_INTERVAL) {
                    lastReport = now;
                    progress(feed, done, total);
                }
            }
            // With a known length, a short body fails the attempt; e.g. 1000 of 2048 bytes throws
            // and is retried.
            if (total >= 0 && done != total) {
                throw new IOException("got " + done + " of " + total + " bytes");
            }
            // After a complete body a closing report comes with done equal to total; an unknown
            // length reports done as the total.
            progress(feed, done, total < 0 ? done : total);
        } finally {
            // Closed in finally so a failed attempt releases the temp file before it is rewritten
            // or deleted.
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            conn.disconnect();
        }
    }

    private void finish(TaskFeed feed) {
        // The state is already FINISHED before any onTaskFinish call.
        changeState(feed, BaseFeed.STATE_FINISHED);
        for (SimpleDownloadListener listener : mListeners) {
            listener.onTaskFinish(feed);
        }
    }

    private void progress(TaskFeed feed, long done, long total) {
        for (SimpleDownloadListener listener : mListeners) {
            listener.onProgress(feed, done, total);
        }
    }

    private void changeState(TaskFeed feed, int state) {
        feed.setState(state);
        for (SimpleDownloadListener listener : mListeners) {
            listener.onStateChanged(feed, state);
        }
    }

    /** A 4xx answer: the server refuses this URL. */
    private static class ClientErrorException extends IOException {
        ClientErrorException(String message) {
            super(message);
        }
    }
}

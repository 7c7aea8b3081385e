package net.sourceforge.simcpux;

import android.os.AsyncTask;

/**
 * Stand-in for the WeChat pay demo's TaskUtils (net.sourceforge.simcpux, shipped with no registry
 * package): runs an AsyncTask on the thread pool, so tasks run side by side rather than queued one
 * after another.
 */
public final class TaskUtils {

    private TaskUtils() {
    }

    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}

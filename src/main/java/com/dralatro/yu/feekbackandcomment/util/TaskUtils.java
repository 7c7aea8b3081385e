package com.dralatro.yu.feekbackandcomment.util;

import android.os.AsyncTask;

public class TaskUtils {

    /**
     * Runs the task on the shared thread pool, so tasks run side by side rather than one after
     * another.
     */
    @SafeVarargs
    public static <Params, Progress, Result> void executeAsyncTask(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}

package com.github.gallerio.libDroid.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MiscUtils {

    private static ExecutorService sExecutor;

    /**
     * The shared background executor: a cached pool, so a long task never holds up a short one.
     */
    public static synchronized Executor getExecutor() {
        if (sExecutor == null) {
            sExecutor = Executors.newCachedThreadPool();
        }
        return sExecutor;
    }
}

package com.Renrivo.android.utils.thread;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the UI thread: async tasks in parallel on the thread pool, runnables on a shared
 * cached pool.
 */
public final class TaskExecutor {

    /**
     * A cached pool makes new threads as needed, reuses idle ones and sets no upper bound on their
     * number.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private TaskExecutor() {
    }

    @SafeVarargs
    public static <Params, Progress, Result> void executeAsyncTask(AsyncTask<Params, Progress, Result> task, Params... params) {
        // THREAD_POOL_EXECUTOR runs tasks in parallel, where plain execute() would run them one
        // after another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public static void executeAsynchronous(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}

package com.velvovik.library.imageutils;

import java.util.concurrent.Executor;

/**
 * Minimal background task: execute() runs doInBackground on android.os.AsyncTask's shared
 * thread pool and returns the task itself.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final Executor EXECUTOR = android.os.AsyncTask.THREAD_POOL_EXECUTOR;

    protected abstract Result doInBackground(Params... params);

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                doInBackground(params);
            }
        });
        return this;
    }
}

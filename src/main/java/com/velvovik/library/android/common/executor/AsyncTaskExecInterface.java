/*
 * Contract for launching an AsyncTask with its array of typed parameters.
 */
package com.velvovik.library.android.common.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {

    <T> void execute(AsyncTask<T, ?, ?> task, T... args);

}

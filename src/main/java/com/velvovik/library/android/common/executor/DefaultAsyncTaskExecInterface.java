/*
 * Starts each task with the plain AsyncTask.execute, passing the caller's argument array through
 * unchanged.
 */
package com.velvovik.library.android.common.executor;

import android.os.AsyncTask;

public final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {

  @Override
  public <T> void execute(AsyncTask<T, ?, ?> task, T... args) {
    task.execute(args);
  }

}

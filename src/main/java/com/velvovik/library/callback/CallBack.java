package com.velvovik.library.callback;

/**
 * Callback with no arguments, run when an operation has finished.
 */
public interface CallBack {

    void call();

}

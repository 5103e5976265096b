/*
 * Callback contract with two no-argument notifications, callReplace and callKeepAll, neither
 * returning a value.
 */
package com.velvovik.library.callback;

public interface CallBackEx {

    void callReplace();

    void callKeepAll();

}

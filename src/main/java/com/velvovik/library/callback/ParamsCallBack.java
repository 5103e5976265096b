package com.velvovik.library.callback;

/**
 * Callback that hands one result object back to the caller, who casts it to the expected type.
 */
public interface ParamsCallBack {

    void callBack(Object params);

}

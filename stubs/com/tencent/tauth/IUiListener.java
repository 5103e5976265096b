// Stands in for com.tencent.tauth.IUiListener (Tencent QQ open SDK), which is not on Maven Central.
package com.tencent.tauth;

/**
 * Receives the outcome of a QQ request.
 */
public interface IUiListener {

    void onError(UiError error);
}

// Stands in for com.tencent.tauth.UiError (Tencent QQ open SDK), which is not on Maven Central.
package com.tencent.tauth;

/**
 * Describes why a QQ request failed.
 */
public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}

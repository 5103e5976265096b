// Stands in for com.tencent.tauth.Tencent (Tencent QQ open SDK), which is not on Maven Central.
// QQ is never available here: every request is answered with an error through its listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Entry point for QQ sharing. This stand-in cannot reach QQ and reports that to the listener.
 */
public class Tencent {

    /** Error code reported when the QQ client cannot be reached. */
    private static final int ERROR_QQ_NOT_AVAILABLE = -6;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_AVAILABLE, "QQ is not available", "appId " + mAppId));
        }
    }
}

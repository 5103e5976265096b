package com.velvovik.cloud.broadcast;

import android.content.Context;

import com.velvovik.cloud.websocket.YKSocketIOManager;

/**
 * The app-side work NetStatusReceiver runs when the network comes back.
 */
public class YKNetStatusReceiver {

    /**
     * Reconnects the chat socket of the bound account.
     */
    public void chatReLogin(Context context) {
        YKSocketIOManager.getInstance().checkForReStart(context);
    }
}

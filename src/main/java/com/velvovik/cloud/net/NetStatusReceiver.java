/*
 * Listens for connectivity-change broadcasts and reacts in two ways. When the network is up it
 * asks DownloadNetTransformHelper to recheck, shows a toast if a screen is visible and the link is
 * not Wi-Fi, then asks YKNetStatusReceiver to log back in to chat; when it is down it shows a
 * no-network toast if a screen is visible.
 */
package com.velvovik.cloud.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.velvovik.cloud.R;
import com.velvovik.cloud.broadcast.YKNetStatusReceiver;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

public class NetStatusReceiver extends BroadcastReceiver {
    public static final String LOG_TAG = "NetStatusReceiver";

    private YKNetStatusReceiver mReceiver;

    public NetStatusReceiver() {
        mReceiver = new YKNetStatusReceiver();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions are ignored.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            String hint = "";
            DebugFlag.logInfo(LOG_TAG, "network change");
            if (Util.isNetworkAvailableEx()) {
                hint = "have network";
                DebugFlag.logInfo(LOG_TAG, hint);
                DownloadNetTransformHelper.getInstance().checkDataFlowNetWorkChange(context);
                if (CustomApplication.getInstance().isActivityVisible() && !Util.isNetworkWifi(context)) {
                    UtilDialog.showNormalToast(R.string.tip_net_is_2g_or_3g_net);
                }

                // Returning here skips the chat relogin and the final log.
                if (mReceiver == null) {
                    return;
                }

                mReceiver.chatReLogin(context);
                hint = "chat relogin";

            } else {
                hint = "have not network";
                if (CustomApplication.getInstance().isActivityVisible()) {
                    UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
                }
            }
            // Logs the last hint set, so on a reachable network it logs "chat relogin" after "have
            // network" was logged above.
            DebugFlag.logInfo(LOG_TAG, hint);
        }
    }
}

/*
 * Runs a sticky service that cannot be bound and that requeues every downloading row from
 * NetManager's database into the application's download manager. It does this once in onCreate,
 * and again whenever an ACTION_NET broadcast reaches its permission-guarded receiver. The receiver
 * forwards the request through messageHandler, so trimDatabase runs on that handler's thread. A
 * content observer on the net table stays registered for the service's lifetime but only logs
 * changes.
 */
package com.velvovik.cloud.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.cloud.net.DownloadRunnable;
import com.velvovik.cloud.net.NetManager;
import com.velvovik.cloud.notification.NotifyManager;
import com.velvovik.library.util.DebugFlag;

public class DownloadService extends Service {

    public static final String ACTION_NET = "com.velvovik.cloud.action_net";
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private DownloadManagerContentObserver mObserver;

    class NetWorkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugFlag.logService(DownloadService.class.getSimpleName(), "onNetReceiver");
            if (ACTION_NET.equals(intent.getAction())) {
                // 1 is the only what value messageHandler acts on; it maps to onMessageNet.
                sendMessage(1);
            }
        }

    }

    NetWorkReceiver netWorkReceiver = new NetWorkReceiver();
    /**
     * Created without an explicit looper, so it uses the looper of the thread that constructs the
     * service, and trimDatabase runs there.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                onMessageNet();
            }
            super.handleMessage(msg);
        }
    };
    long lastMessageTime;

    private void onMessageNet() {
        trimDatabase();
    }

    private void sendMessage(int type) {
        DebugFlag.logInfo(DownloadService.class.getSimpleName(), "sendMessageCrossThread:" + type);
        // The message goes out only when the current time is more than 1000 ms past
        // lastMessageTime.
        long curMessageTime = System.currentTimeMillis();
        if ((curMessageTime - lastMessageTime) > 1000) {
            messageHandler.sendEmptyMessage(type);
        }
    }

    private class DownloadManagerContentObserver extends ContentObserver {
        public DownloadManagerContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            DebugFlag.logService(DownloadService.class.getSimpleName(), "onChange");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Throwing rejects any bindService call; the service works only through start commands.
        throw new UnsupportedOperationException("Cannot bind to Download Manager Service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_NET);

        // With the permission argument, the system delivers ACTION_NET only from senders that hold
        // it; the null scheduler runs onReceive on the main thread.
        registerReceiver(netWorkReceiver, intentFilter, "broadcast.permission.yunku3",
                null);
        DebugFlag.logService(DownloadService.class.getSimpleName(), "onCreate");
        mObserver = new DownloadManagerContentObserver();
        // Passing true also reports changes to URIs below CONTENT_URI.
        getContentResolver().registerContentObserver(DatabaseColumns.NetColumns.CONTENT_URI, true,
                mObserver);
        // Requeues leftover downloads as soon as the service is created, without waiting for a
        // network broadcast.
        trimDatabase();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(netWorkReceiver);
        getContentResolver().unregisterContentObserver(mObserver);
        DebugFlag.logService(DownloadService.class.getSimpleName(), "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForeground(1, NotifyManager.getInstance().getServiceNotification());
        }
        return START_STICKY;
    }

    /**
     * The item id is used both as the task key and to load the item info. The cursor is
     * closed on every branch. Incomplete uploads are trimmed only when at least one downloading
     * row exists.
     */
    private void trimDatabase() {
        Cursor cursor = NetManager.getInstance().getDownloadingItems(this);

        // moveToFirst returns false for an empty cursor, which then only gets closed.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Each row is queued under its id, with a new DownloadRunnable built from the item
                // info loaded for that same id.
                GKApplication.getInstance().getDownLoadManager().addExecuteTask(
                        cursor.getLong(NetManager.COLUMNS_ID),
                        new DownloadRunnable(
                                this,
                                NetManager.getInstance().getDBItemInfo(cursor.getLong(NetManager.COLUMNS_ID)),
                                null),
                        0
                );
            } while (cursor.moveToNext());
            cursor.close();
            NetManager.getInstance().trimUploadUncompleteItem(this);
        } else if (cursor != null) {
            cursor.close();
        }
    }
}

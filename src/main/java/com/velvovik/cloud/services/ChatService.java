/*
 * Keeps a sticky service that, once an account is bound, loads the common contact list on a worker
 * thread, saves it through MemberDataManager, and then connects the socket manager. When an
 * attempt fails, either because there is no network or because a GKException is thrown, the worker
 * posts MSG_RETRY to a main-looper handler 40 seconds later. The handler restarts this service
 * with check_for_complete set, which lets onStartCommand drop the finished worker and launch a new
 * one. The worker writes isRunning, and onStartCommand reads it to decide whether the old worker
 * may be replaced.
 */
package com.velvovik.cloud.services;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.data.MemberListData;
import com.velvovik.cloud.net.MemberDataManager;
import com.velvovik.cloud.notification.NotifyManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.websocket.YKSocketIOManager;
import com.velvovik.library.exception.GKException;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;

import java.lang.ref.WeakReference;

public class ChatService extends Service {

    private static final String LOG_TAG = "ChatService";
    /**
     * True only while the worker is past the network check and inside the load-and-connect step;
     * onStartCommand replaces a worker only when this is false.
     */
    private boolean isRunning;
    /**
     * Holds the current or already finished worker; while it is set, onStartCommand starts no new
     * worker unless a retry request clears it.
     */
    private Thread mGetOrgMember;
    private MyHandler mHandler = new MyHandler(this);
    private static final int MSG_RETRY = 1;
    /**
     * 40 * 1000 = 40000 ms, the delay before each retry.
     */
    private static final int PERIOD_TIME = 40 * 1000;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugFlag.logInfo(LOG_TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugFlag.logInfo(LOG_TAG, "onDestroy");

        if (mGetOrgMember != null) {
            mGetOrgMember.interrupt();
            mGetOrgMember = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later, a service started with startForegroundService must call
            // startForeground soon after or the system stops it; MyHandler starts retries that
            // way.
            this.startForeground(1, NotifyManager.getInstance().getServiceNotification());
        }

        if (YKConfig.isAccountBind(this)) {

            // Only retry intents from MyHandler carry this extra; a plain start keeps an existing
            // worker, so a finished worker left in the field blocks further loads until a retry
            // arrives.
            if (intent != null && intent.getBooleanExtra("check_for_complete", false)) {
                DebugFlag.logInfo(LOG_TAG, "check complete");
                if (!isRunning) {
                    DebugFlag.logInfo(LOG_TAG, " is not running in thread");
                    if (mGetOrgMember != null) {
                        mGetOrgMember.interrupt();
                        mGetOrgMember = null;
                    }
                }
            }

            if (mGetOrgMember == null) {
                mGetOrgMember = new Thread() {
                    @Override
                    public void run() {
                        if (!Util.isNetworkAvailableEx()) {
                            // Removing before sending keeps at most one retry pending, so two
                            // failures within 40 s still lead to a single restart.
                            mHandler.removeMessages(MSG_RETRY);
                            mHandler.sendEmptyMessageDelayed(MSG_RETRY, PERIOD_TIME);
                            return;
                        }

                        isRunning = true;

                        try {
                            getCommonMembers();

                            // Reached only when the contact list loaded and was saved without
                            // throwing.
                            YKSocketIOManager.getInstance().connect();
                        } catch (GKException e) {
                            mHandler.removeMessages(MSG_RETRY);
                            mHandler.sendEmptyMessageDelayed(MSG_RETRY, PERIOD_TIME);
                            DebugFlag.logException(LOG_TAG, e.getMessage());
                            isRunning = false;
                        }

                        isRunning = false;
                    }
                };

                mGetOrgMember.start();
            }
        }

        return START_STICKY;
    }

    /**
     * Throws when the engine returns null or a result whose isOK is false, so the worker's catch
     * schedules a retry; only a successful list is passed to saveCommonContact.
     */
    private void getCommonMembers() throws GKException {
        //读取通讯录
        MemberListData commonContact = YKHttpEngine.getInstance().getCommonMembersList(true);
        if (commonContact == null) {
            throw new GKException("getCommonMembers commonContact null");
        }

        if (!commonContact.isOK()) {
            throw new GKException(
                    "getCommonMembers errorcode:" + commonContact.getErrorCode()
            );
        }

        MemberDataManager.getInstance().saveCommonContact(commonContact.getList());
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }

    private static class MyHandler extends Handler {

        private final WeakReference<ChatService> mService;

        public MyHandler(ChatService service) {
            // The main looper makes the retry run on the main thread whichever worker posted it;
            // the weak reference lets the service be collected while messages are still queued,
            // and handleMessage then returns without acting.
            super(Looper.getMainLooper());
            this.mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatService service = mService.get();
            if (service == null) {
                return;
            }

            switch (msg.what) {
                case MSG_RETRY:
                    DebugFlag.logInfo(LOG_TAG, "retry");
                    Intent i = new Intent(service, ChatService.class);
                    // Marks the restart as a retry so onStartCommand may discard the old worker.
                    i.putExtra("check_for_complete", true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        service.startForegroundService(i);
                    } else {
                        service.startService(i);
                    }
                    break;

                default:
                    break;
            }
        }
    }

}

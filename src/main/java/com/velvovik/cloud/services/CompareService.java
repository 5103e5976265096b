/*
 * Runs a sticky service whose one-shot worker restores or refreshes the login, loads mount info
 * and account settings, starts ChatService and broadcasts ACTION_AUTHENTICATE_COMPLETE to the UI.
 * When that worker finishes, it posts SYNC_REFRESH_USERINFO. The handler for that message starts a
 * looping worker and registers this service as the application's visibility listener. The looping
 * worker reconnects the socket while an activity is visible and the socket is down, sleeping 40 s
 * between checks; otherwise it waits on its own monitor until statChanged reports visibility and
 * the handler notifies it. Both threads are built once in onCreate and each can start only once;
 * onDestroy sets isDestroy before interrupting them.
 */
package com.velvovik.cloud.services;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.net.UIConstant;
import com.velvovik.cloud.notification.NotifyManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.cloud.websocket.YKSocketIOManager;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;

import java.io.File;
import java.lang.ref.WeakReference;

public class CompareService extends Service implements CustomApplication.GKApplicationStatusListener {
    private Thread mAuthValidThread;
    private Thread mRefreshUserInfoThread;
    private boolean isDestroy = false;
    private final static int PERIOD_TIME = 40 * 1000;
    private final static int SYNC_UPLOAD = 1;
    private final static int SYNC_REFRESH_USERINFO = 3;
    private final static int WAKE_UP_SYNC_REFRESH_USERINFO = 4;

    /**
     * Set from the is_login extra of the latest non-null start intent.
     */
    private boolean isLogin = false;
    /**
     * Whether mounts.db exists under the user path prefix; it is recomputed only when isLogin is
     * false, so a login start leaves the previous value in place.
     */
    private boolean isMountDdExit = false;
    /**
     * Written by the refresh worker; true means the worker will wait instead of sleep, and
     * statChanged checks it before scheduling a wake-up.
     */
    public boolean IS_REFRESHED_LONG_TIME;
    private final Handler mHandler = new MyHandler(this);

    private void notifyToMainView() {
        Intent intent = new Intent(UIConstant.ACTION_AUTHENTICATE_COMPLETE);
        // Only receivers holding this permission get the broadcast.
        sendBroadcast(intent, "broadcast.permission.yunku3");
    }

    private void startChatService() {
        Intent startServiceIntent = new Intent(GKApplication.getInstance(), ChatService.class);
        startServiceIntent.setAction("com.velvovik.library.action.KEEP_ALIVE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(startServiceIntent);
        } else {
            this.startService(startServiceIntent);
        }
    }

    public void createThread() {
        // For a stored session without a login start, the UI is notified first and the token
        // refresh decides whether settings load and ChatService starts, while mount info is
        // fetched either way. For a login start or when no mounts file exists, a failed
        // getAccountMountsInfo shows a toast, notifies the UI and returns before any timer is
        // posted.
        mAuthValidThread = new Thread() {
            @Override
            public void run() {
                if (!isLogin && isMountDdExit) {
                    notifyToMainView();
                    if (YKHttpEngine.getInstance().refreshToken()) {
                        YKHttpEngine.getInstance().getAccountSetting();
                        startChatService();
                    }
                    YKHttpEngine.getInstance().getAccountMountsInfo();

                } else {
                    if (isMountDdExit || isLogin) {
                        YKHttpEngine.getInstance().restoreAuthInfo();
                    } else {
                        YKHttpEngine.getInstance().refreshToken();
                    }
                    if (!YKHttpEngine.getInstance().getAccountMountsInfo()) {
                        YKUtilDialog.showCrossThreadToast(R.string.tip_invalid_login);
                        notifyToMainView();
                        return;
                    }
                    YKHttpEngine.getInstance().getAccountSetting();
                    startChatService();
                    notifyToMainView();
                    // PERIOD_TIME / 4 = 40000 / 4 = 10000 ms after the UI is notified.
                    mHandler.sendEmptyMessageDelayed(SYNC_UPLOAD, PERIOD_TIME / 4);
                }
                // 40000 ms after the auth work, the handler starts the refresh worker; the
                // early-return path above never posts this.
                mHandler.sendEmptyMessageDelayed(SYNC_REFRESH_USERINFO, PERIOD_TIME);
            }
        };

        mRefreshUserInfoThread = new Thread() {
            @Override
            public void run() {
                // Loops until onDestroy sets isDestroy; the interrupt sent right after ends any
                // wait or sleep, so the flag is checked again.
                while (!isDestroy) {
                    if (Util.isNetworkAvailableEx()) {

                        // Without network the flag keeps its last value, so the worker repeats its
                        // earlier choice of waiting or sleeping.
                        if (GKApplication.getInstance().isActivityVisible() && !YKSocketIOManager.getInstance().isConnected()) {
                            YKSocketIOManager.getInstance().connect();
                            DebugFlag.logInfo(CompareService.class.getSimpleName(), "=========================>refresh");
                            IS_REFRESHED_LONG_TIME = false;
                        } else {
                            IS_REFRESHED_LONG_TIME = true;
                        }

                    }

                    try {
                        if (IS_REFRESHED_LONG_TIME) {
                            // Here this is the worker thread object itself; MyHandler synchronizes
                            // on and notifies the same object through mRefreshUserInfoThread, and
                            // an interrupt during the wait is swallowed so the loop re-checks
                            // isDestroy.
                            synchronized (this) {
                                try {
                                    DebugFlag.logInfo("thread", "wait");
                                    this.wait();
                                } catch (InterruptedException e) {

                                }
                            }
                        } else {
                            // 否则每PERIOD_TIME毫秒刷新一次
                            sleep(PERIOD_TIME);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createThread();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        GKApplication.getInstance().setStatusListener(null);
        if (mAuthValidThread != null) {
            mAuthValidThread.interrupt();
            mAuthValidThread = null;
        }

        if (mRefreshUserInfoThread != null) {
            mRefreshUserInfoThread.interrupt();
            mRefreshUserInfoThread = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForeground(1, NotifyManager.getInstance().getServiceNotification());
        }

        if (intent != null) {
            isLogin = intent.getBooleanExtra("is_login", false);
        }
        if (!isLogin) {
            String path = YKConfig.getUserPathPrefix() + "mounts.db";
            File f = new File(path);
            isMountDdExit = f.exists();
        }
        if (!isLogin && isMountDdExit) {
            // A Thread can be started only once, so any later start request returns here; on the
            // stored-session path it still broadcasts so the UI gets its completion notice.
            if (mAuthValidThread.getState() != Thread.State.NEW) {
                notifyToMainView();
                return Service.START_STICKY;
            }
        } else {
            if (mAuthValidThread.getState() != Thread.State.NEW) {
                return Service.START_STICKY;
            }
        }
        mAuthValidThread.start();

        return Service.START_STICKY;
    }

    /**
     * Called on visibility changes once the SYNC_REFRESH_USERINFO handler has registered this
     * service. A visible app with a waiting worker schedules one wake-up 1100 ms later, and
     * repeated calls replace the pending one.
     */
    @Override
    public void statChanged(boolean visiable) {
        DebugFlag.logInfo("thread", "visiable:" + visiable);
        if (mRefreshUserInfoThread != null && visiable && IS_REFRESHED_LONG_TIME) {
            mHandler.removeMessages(WAKE_UP_SYNC_REFRESH_USERINFO);
            mHandler.sendEmptyMessageDelayed(WAKE_UP_SYNC_REFRESH_USERINFO, 1100);
        }
    }

    private static class MyHandler extends Handler {

        private final WeakReference<CompareService> mService;

        public MyHandler(CompareService service) {
            super(Looper.getMainLooper());
            this.mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            CompareService service = mService.get();
            if (service == null) {
                return;
            }

            switch (msg.what) {
                case SYNC_REFRESH_USERINFO:
                    if (service.mRefreshUserInfoThread != null) {
                        // Starting only from NEW stops a repeated message from throwing
                        // IllegalThreadStateException.
                        if (service.mRefreshUserInfoThread.getState() == Thread.State.NEW) {
                            service.mRefreshUserInfoThread.start();
                        }
                        GKApplication.getInstance().setStatusListener(service);
                    }
                    break;

                case WAKE_UP_SYNC_REFRESH_USERINFO:
                    // Notifies only when the worker is in WAITING, which is the untimed wait; a
                    // worker inside sleep is TIMED_WAITING and is left alone.
                    if (service.mRefreshUserInfoThread != null && service.mRefreshUserInfoThread.getState() == Thread.State.WAITING) {
                        DebugFlag.logInfo("thread", "refresh wake up");
                        synchronized (service.mRefreshUserInfoThread) {
                            service.mRefreshUserInfoThread.notify();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

}

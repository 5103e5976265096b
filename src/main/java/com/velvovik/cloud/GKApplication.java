/*
 * Sets up app-wide state at startup: it registers broadcast receivers, creates the download and
 * upload task pools, starts a version check, and runs environment checks that end the process on a
 * debuggable build, an emulator, a hook framework, an attached debugger or a tracer. A main-thread
 * handler links activity visibility to delayed work. activityPaused queues lock and
 * long-background messages, and activityResumed reads the flags they set to show a lock screen,
 * rerun the version check or open the file-modify screen. Static helpers stop services and close
 * databases, either as a partial cleanup or just before the process exits.
 */
package com.velvovik.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.velvovik.cloud.activitys.ApkUpdateDialogActivity;
import com.velvovik.cloud.activitys.FileDownloadNetworkChangeDialogActivity;
import com.velvovik.cloud.activitys.FileModifyActivity;
import com.velvovik.cloud.activitys.LockPatternActivity;
import com.velvovik.cloud.activitys.PassActivity;
import com.velvovik.cloud.broadcast.DeviceLimitActionReceiver;
import com.velvovik.cloud.callhelper.VersionHelper;
import com.velvovik.cloud.data.VersionData;
import com.velvovik.cloud.database.CipherDatabaseHelper;
import com.velvovik.cloud.database.DataBaseHelper;
import com.velvovik.cloud.net.CompareManager;
import com.velvovik.cloud.net.NetStatusReceiver;
import com.velvovik.cloud.net.ServerTypeCheckHelper;
import com.velvovik.cloud.net.ThreadPoolManager;
import com.velvovik.cloud.net.UIConstant;
import com.velvovik.cloud.notification.NotifyManager;
import com.velvovik.cloud.services.ChatService;
import com.velvovik.cloud.services.CompareService;
import com.velvovik.cloud.services.DownloadService;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.UtilDialog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

public class GKApplication extends CustomApplication {
    private static final String LOG_TAG = GKApplication.class.getSimpleName();
    /**
     * Both pools are created in onCreate. The pause and resume wrappers below dereference them, so
     * they must not be called before onCreate has run.
     */
    private ThreadPoolManager mDownLoadManager;
    private ThreadPoolManager mUploadManager;

    /**
     * Holds the Uris waiting to be shared until setShareUris or deleteShareData replaces them;
     * null means nothing is pending.
     */
    private ArrayList<Uri> mShareUris = null;
    /**
     * Starts true so the first activityResumed after launch enters the version-check branch.
     * MSG_LONG_TIME_BACKGROUND sets it again after a long pause.
     */
    private boolean mLongTimeBackGround = true;
    public boolean bUpdateApp = false;
    /**
     * onCreate sets this after running its own version check, so the first resume does not start a
     * second one. activityResumed clears it.
     */
    public boolean bCreateCheckVersion = false;
    public long lLastCheckDateline = 0;

    private final MyHandler mHandler = new MyHandler(this);

    public static final int MSG_DETECT_LOCK = 1;
    public static final int MSG_CROSS_THREAD_TOAST = 2;
    public static final int MSG_LONG_TIME_BACKGROUND = 5;
    public static final int MSG_FILE_DOWNLOAD_NETWORK_CHANGED_DIALOG = 6;

    /**
     * Bound to the main looper, so messages posted from any thread are handled on the UI thread.
     * It holds the application through a weak reference, and messages that arrive after the
     * application is gone are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<GKApplication> mApplication;

        public MyHandler(GKApplication app) {
            super(Looper.getMainLooper());
            mApplication = new WeakReference<GKApplication>(app);
        }

        @Override
        public void handleMessage(Message msg) {
            GKApplication app = mApplication.get();
            if (app == null) {
                return;
            }

            switch (msg.what) {
                case MSG_CROSS_THREAD_TOAST:
                    // msg.obj must be non-null; its toString() becomes the toast text.
                    UtilDialog.showNormalToast(msg.obj.toString());
                    break;
                // Arrives 1000 ms after a pause. If no activity became visible in that time, the
                // stored lock status is set so that the next resume shows a lock screen.
                case MSG_DETECT_LOCK:
                    if (!app.isActivityVisible()) {
                        DebugFlag.logInfo(LOG_TAG, "lock");
                        YKConfig.saveCurrentLockStatus(GKApplication.getInstance(), true);
                    }
                    break;
                // Arrives 3000 ms after a pause. If the app is still hidden, it asks for a refresh
                // on wake-up and re-arms the version check in activityResumed.
                case MSG_LONG_TIME_BACKGROUND:
                    if (!app.isActivityVisible()) {
                        YKConfig.setNeedRefreshWhenWakeUp(GKApplication.getInstance(), true);
                        app.mLongTimeBackGround = true;
                    }
                    break;
                case MSG_FILE_DOWNLOAD_NETWORK_CHANGED_DIALOG:
                    // msg.obj must be a Long holding the file size, or the cast and unboxing fail.
                    // When an activity is visible a dialog is shown; otherwise a notification is
                    // posted.
                    long fileSize = (Long) msg.obj;
                    if (!app.isActivityVisible()) {
                        NotifyManager.getInstance().fileDownLoadNetworkChangeNotification(fileSize);
                    } else {
                        Intent intent = new Intent(app, FileDownloadNetworkChangeDialogActivity.class);
                        intent.putExtra("file_cache_size", fileSize);
                        // NEW_TASK is required to start an activity from the application context
                        // instead of an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        app.startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * INSTANCE is assigned in onCreate, so this returns null before then.
     */
    public static GKApplication getInstance() {
        return (GKApplication) INSTANCE;
    }

    @Override
    public void activityPaused() {
        super.activityPaused();

        // Removing before resending keeps one pending lock check, timed from the latest pause. For
        // example, pauses at 0 s and 0.5 s give a single check at 1.5 s.
        if (YKConfig.getSettingPassWordLock(getInstance()) || YKConfig.getSettingPasswordLockPattern(getInstance())) {
            getHandler().removeMessages(MSG_DETECT_LOCK);
            getHandler().sendEmptyMessageDelayed(MSG_DETECT_LOCK, 1000);
        }
        // This message is not removed first, so each pause queues one more long-background
        // message.
        getHandler().sendEmptyMessageDelayed(MSG_LONG_TIME_BACKGROUND, 3000L);
    }

    public void deleteShareData() {
        if (mShareUris != null) {
            mShareUris = null;
        }
    }

    public ArrayList<Uri> getShareUris() {
        return mShareUris;
    }

    public void setShareUris(ArrayList<Uri> uris) {
        mShareUris = uris;
    }

    @Override
    public void activityResumed() {
        super.activityResumed();
        // Runs a version check only on return from a long background stay, and skips it when
        // onCreate has just started one.
        if (mLongTimeBackGround) {
            if (!bCreateCheckVersion) {
                VersionHelper versionHelper = new VersionHelper();
                versionHelper.checkVersion(false);
            }
            bCreateCheckVersion = false;
            mLongTimeBackGround = false;
        }

        // Both lock types read the same stored status, and each clears it after launching. If both
        // settings are on, only PassActivity opens, because the pattern check then sees the status
        // as false.
        if (YKConfig.getSettingPassWordLock(this) && YKConfig.getCurrentLockStatus(this)) {
            DebugFlag.logInfo(LOG_TAG, "lock action");
            Intent intent = new Intent(this, PassActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            YKConfig.saveCurrentLockStatus(this, false);
        }

        if (YKConfig.getSettingPasswordLockPattern(this) && YKConfig.getCurrentLockStatus(this)) {
            final Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this, LockPatternActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("lock_pattern_no_title", true);
            startActivity(intent);
            YKConfig.saveCurrentLockStatus(this, false);
        }

        // A file opened outside the app counts as modified when its disk time is later than the
        // stored time. In that case FileModifyActivity opens and the flag stays set; otherwise the
        // flag is cleared.
        if (YKConfig.getFileIsOutsideOpened(this)) {
            File f = new File(YKConfig.getFileModifyPath(this));
            if (f != null && f.exists() && YKConfig.getFileModifyTime(this) < f.lastModified()) {
                Intent intent = new Intent(this, FileModifyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("filemodify_uri", Uri.fromFile(new File(YKConfig.getFileModifyPath(this))));
                startActivity(intent);
                return;
            } else {
                YKConfig.setFileIsOutsideOpened(this, false);
            }
        }
    }

    /**
     * The filter also delivers UNMOUNTED and EJECT, but only REMOVED and BAD_REMOVAL lead to any
     * action.
     */
    BroadcastReceiver storageRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_MEDIA_REMOVED.equals(intent.getAction()) || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(intent.getAction())) {
                GKApplication.onSDCardRemove(intent.getData().getPath());
                DebugFlag.logInfo(LOG_TAG, "onReceiver action is:" + Intent.ACTION_MEDIA_REMOVED);
            }
        }
    };

    /**
     * Shows the toast only when the removed path equals the primary external storage directory.
     */
    private static void onSDCardRemove(String path) {
        if (path.equals(Environment.getExternalStorageDirectory().toString())) {
            UtilDialog.showNormalToast(R.string.tip_sdcard_was_removed);
        }
    }

    /**
     * Opens the update dialog when the update broadcast carries VersionData, and marks bUpdateApp.
     * A broadcast without that extra is ignored.
     */
    BroadcastReceiver apkUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UIConstant.ACTION_CHECK_APK_UPDATE)) {
                VersionData pVersionData = intent.getParcelableExtra("extra_apk_update_version_data");
                if (pVersionData != null) {
                    Intent dialgoIntent = new Intent(GKApplication.this, ApkUpdateDialogActivity.class);
                    dialgoIntent.putExtra("extra_apk_update_version_data", pVersionData);
                    dialgoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    GKApplication.this.bUpdateApp = true;
                    startActivity(dialgoIntent);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        DebugFlag.logInfo(LOG_TAG, "onCreate");
        super.onCreate();
        // Assigned after super.onCreate, so getInstance works from here on.
        INSTANCE = this;
        mShareUris = null;
        YKConfig.isPad = isPad();

        DeviceLimitActionReceiver deviceLimitActionReceiver = new DeviceLimitActionReceiver();
        IntentFilter deviceLimitIntentFilter = new IntentFilter();
        deviceLimitIntentFilter.addAction(UIConstant.ACTION_SHOW_DEVICE_LIMIT_TIP);
        // The permission argument means only senders that hold it can deliver this broadcast.
        registerReceiver(deviceLimitActionReceiver, deviceLimitIntentFilter, Manifest.permission.yunku3, null);

        IntentFilter storageRemovedFitler = new IntentFilter();
        storageRemovedFitler.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        storageRemovedFitler.addAction(Intent.ACTION_MEDIA_EJECT);
        storageRemovedFitler.addAction(Intent.ACTION_MEDIA_REMOVED);
        storageRemovedFitler.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media broadcasts carry a file: data URI. A filter with no data scheme would not match
        // them.
        storageRemovedFitler.addDataScheme("file");
        registerReceiver(storageRemovedReceiver, storageRemovedFitler);

        NetStatusReceiver receiver = new NetStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, intentFilter);

        IntentFilter apkUpdateFilter = new IntentFilter();
        apkUpdateFilter.addAction(UIConstant.ACTION_CHECK_APK_UPDATE);
        registerReceiver(apkUpdateReceiver, apkUpdateFilter, Manifest.permission.yunku3, null);

        ConfigHelper.init(this);
        ServerTypeCheckHelper.getInstance().configPreviewFileHashMap();

        mDownLoadManager = new ThreadPoolManager();
        mUploadManager = new ThreadPoolManager();

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);

        // The SQLCipher native libraries must be loaded before any encrypted database is opened.
        SQLiteDatabase.loadLibs(this);
        bCreateCheckVersion = true;
        VersionHelper versionHelper = new VersionHelper();
        versionHelper.checkVersion(false);
        // May end the process at once, and otherwise starts the watchdog thread.
        checksodebug();
    }

    public Handler getHandler() {
        return mHandler;
    }

    public ThreadPoolManager getUploadManager() {
        return mUploadManager;
    }

    public ThreadPoolManager getDownLoadManager() {
        return mDownLoadManager;
    }

    public boolean isDebuggable() {
        // Reads the manifest's debuggable flag as it appears in ApplicationInfo.
        return (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /**
     * Clears notifications, stops the download, compare and chat services, closes both database
     * helpers and releases CompareManager, then exits after 10 ms. It returns the postDelayed
     * result, or false when there is no instance. new Handler() binds to the caller's looper, so
     * the caller's thread must have one.
     */
    public static boolean killApplicationMySelf() {
        if (getInstance() != null) {
            NotifyManager.getInstance().deleteAllNotification();

            Intent pIntent = new Intent();
            pIntent.setClass(GKApplication.getInstance(), DownloadService.class);
            GKApplication.getInstance().stopService(pIntent);

            pIntent = new Intent();
            pIntent.setClass(GKApplication.getInstance(), CompareService.class);
            GKApplication.getInstance().stopService(pIntent);

            pIntent = new Intent();
            pIntent.setClass(GKApplication.getInstance(), ChatService.class);
            GKApplication.getInstance().stopService(pIntent);

            DataBaseHelper.closeAllDB();
            CipherDatabaseHelper.closeAllDB();

            CompareManager.release();
            Handler handler = new Handler();
            return handler.postDelayed(new Runnable() {
                public void run() {
                    System.exit(0);
                }
            }, 10);
        }
        return false;
    }

    /**
     * Does the same cleanup as killApplicationMySelf but leaves ChatService running and does not
     * exit. It returns true only when an instance exists.
     */
    public static synchronized boolean killUnUseService() {
        boolean value = false;
        if (getInstance() != null) {
            NotifyManager.getInstance().deleteAllNotification();

            Intent pIntent = new Intent();
            pIntent.setClass(GKApplication.getInstance(), DownloadService.class);
            GKApplication.getInstance().stopService(pIntent);

            pIntent = new Intent();
            pIntent.setClass(GKApplication.getInstance(), CompareService.class);
            GKApplication.getInstance().stopService(pIntent);

            DataBaseHelper.closeAllDB();
            CipherDatabaseHelper.closeAllDB();

            CompareManager.release();
            value = true;
        }
        return value;
    }

    /**
     * 判断设备是手机还是平板
     *
     * @return 手机或平板
     */
    public boolean isPad() {
        // Screen diagonal in inches equals sqrt((widthPx/xdpi)² + (heightPx/ydpi)²). For example,
        // 1080×1920 at 400 dpi gives 2.7 and 4.8 inches, so sqrt(7.29 + 23.04) ≈ 5.5, which counts
        // as a phone; 7.0 or more counts as a pad.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        if (screenInches >= 7.0d) {
            return true;
        }
        return false;
    }

    public void resumePoolManager() {
        mDownLoadManager.resumeAllTask();
        mUploadManager.resumeAllTask();
    }

    public void resumeUploadTask() {
        mUploadManager.resumeAllTask();
    }

    public void resumeDownloadTask() {
        mDownLoadManager.resumeAllTask();
    }

    /**
     * Sync tasks run in the upload pool, so sync pause and resume go through mUploadManager.
     */
    public void resumeSyncManager() {
        mUploadManager.resumeSyncTask();
    }

    public void pausePoolManager() {
        mDownLoadManager.pauseAllTask();
        mUploadManager.pauseAllTask();
    }

    public void pauseDownloadTask() {
        mDownLoadManager.pauseAllTask();
    }

    public void pauseUploadTask() {
        mUploadManager.pauseAllTask();
    }

    public void pauseSyncManager() {
        mUploadManager.pauseSyncTask();
    }

    public boolean getDownloadStatus() {
        // Returns true when downloads are paused, not when they are running.
        return mDownLoadManager.isPause();
    }

    public boolean uploadIsPause() {
        return mUploadManager.isPause();
    }

    public boolean syncIsPause() {
        return mUploadManager.syncIsPause();
    }

    /**
     * True when either pool is paused.
     */
    public boolean poolManagerIsPause() {
        return mDownLoadManager.isPause() || mUploadManager.isPause();
    }

    // 通过调用栈检查是否被 Xposed / Substrate 注入
    private static boolean findHookStack() {
        // Throws and catches an exception only to capture the current call stack. ZygoteInit
        // appearing twice, or a known hook-framework frame, counts as hooked; a normal stack holds
        // ZygoteInit once.
        try {
            throw new Exception("findhook");
        } catch (Exception e) {
            int count = 0;
            for (StackTraceElement elem : e.getStackTrace()) {
                if (elem.getClassName().equals("com.android.internal.os.ZygoteInit")) {
                    count++;
                    if (count == 2)
                        return true;
                }
                if (elem.getClassName().equals("com.saurik.substrate.MS$2") && elem.getMethodName().equals("invoked")) {
                    return true;
                }
                if (elem.getClassName().equals("de.robv.android.xposed.XposedBridge") && (elem.getMethodName().equals("main"))) {
                    return true;
                }
                if (elem.getClassName().equals("de.robv.android.xposed.XposedBridge") && (elem.getMethodName().equals("handleHookedMethod"))) {
                    return true;
                }
            }
        }
        return false;
    }

    // 检查进程已加载的 so / jar 中是否有 hook 框架
    private static boolean findHookAppFile() {
        try {
            Set<String> libraryPaths = new HashSet();
            // Each line of this process's maps file that ends in .so or .jar gives its path as the
            // text after the last space. The set removes duplicate mappings. Any exception leads
            // to a result of false.
            String mapsFile = "/proc/" + android.os.Process.myPid() + "/maps";
            BufferedReader reader = new BufferedReader(new FileReader(mapsFile));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.endsWith(".so") || line.endsWith(".jar")) {
                    int n = line.lastIndexOf(" ");
                    libraryPaths.add(line.substring(n + 1));
                }
            }
            reader.close();
            Iterator iterator = libraryPaths.iterator();
            while (iterator.hasNext()) {
                String library = (String) iterator.next();
                if (library.contains("com.saurik.substrate")) {
                    return true;
                }
                if (library.contains("XposedBridge.jar")) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Scans the installed packages for either of two hook-framework package names.
     */
    private static boolean findHookAppName(Context mContext) {
        PackageManager packageManager = mContext.getPackageManager();
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("de.robv.android.xposed.installer")) {
                return true;
            }
            if (packageInfo.packageName.equals("com.saurik.substrate")) {
                return true;
            }

        }
        return false;
    }

    public static boolean isHook(Context context) {
        // Short-circuits in this order: the installed-package scan, then the loaded-file scan,
        // then the stack check.
        return findHookAppName(context) || findHookAppFile() || findHookStack();


    }

    public static boolean isEmulator() {

        // Matches build properties typical of emulator images; any single match is enough.
        return android.os.Build.FINGERPRINT.startsWith("generic")

                || android.os.Build.FINGERPRINT.startsWith("unknown")

                || android.os.Build.MODEL.contains("google_sdk")

                || android.os.Build.MODEL.contains("Emulator")

                || android.os.Build.MODEL.contains("Android SDK built for x86")

                || android.os.Build.MANUFACTURER.contains("Genymotion")

                || (android.os.Build.BRAND.startsWith("generic") && android.os.Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(android.os.Build.PRODUCT);

    }


    /**
     * Looks for an executable su binary in a fixed list of system directories. Errors are ignored
     * and give false.
     */
    private boolean isRootSystem1() {
        String binPath = "/system/bin/";
        String xBinPath = "/system/xbin/";
        String sbinPath = "/system/sbin/";
        String sbinPath2 = "/sbin/";
        String vbinPath = "/vendor/bin/";
        String[] paths = new String[]{binPath, xBinPath, sbinPath, sbinPath2, vbinPath};
        try {
            for (int i = 0; i < paths.length; i++) {
                File file = new File(paths[i] + "su");
                if (file != null && file.exists()) {
                    if (file.canExecute()) {
                        return true;
                    }
                }
            }
        } catch (Exception e1) {

        }
        return false;
    }

    private List<String> getPath() {
        // Splits the PATH environment variable on colons into its directories.
        return Arrays.asList(System.getenv("PATH").split(":"));
    }

    /**
     * Does the same su check as isRootSystem1, but over each directory in PATH.
     */
    private boolean isRootSystem2() {
        List<String> paths = getPath();
        try {
            for (int i = 0; i < paths.size(); i++) {
                File file = new File(paths.get(i), "su");
                System.out.println("f.getAbsolutePath():" + file.getAbsolutePath());
                if (file != null && file.exists()) {
                    if (file.canExecute()) {
                        return true;
                    }
                }
            }
        } catch (Exception e1) {

        }
        return false;
    }

    public boolean isRootSystem() {
        if (isRootSystem1() == true || isRootSystem2() == true) {
            return true;
        } else {
            return false;
        }
    }
    // TracerPid 非 0 表示进程正被调试跟踪
    private boolean isUnderTraced(){
        // A status line such as "TracerPid:\t123" splits on ':' into two parts. A nonzero value
        // after trimming means a tracer is attached, so "TracerPid:\t0" gives false. Read or parse
        // errors also give false.
        String path = String.format(Locale.US,  "/proc/%d/status",android.os.Process.myPid() );
        File f = new File(path);
        try
        {
            BufferedReader br = new BufferedReader(new FileReader(f));
            String str;
            while((str = br.readLine())!=null)
            {
                int position = str.indexOf("TracerPid");
                if(position != -1)
                {
                    String[] parts = str.split(":");
                    if(parts.length == 2 && Integer.parseInt(parts[1].trim()) != 0)
                    {
                        return true;
                    }
                }
            }
            br.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    public void checksodebug() {
        // Ends the process at startup if the build is debuggable, runs on an emulator or has a
        // hook present.
        if (isDebuggable() == true || isEmulator() == true || isHook(this) == true) {
            System.exit(0);
        }
        // Polls once a second for the process's whole life and exits when a debugger connects or a
        // tracer attaches. An interrupt is logged and the loop goes on.
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                while (true)
                {
                    try
                    {
                        Thread.sleep(1000L);
                        if (Debug.isDebuggerConnected())
                        {
                            System.exit(0);
                        }
                        if (isUnderTraced() == true) {
                            System.exit(0);
                        }
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }, "SafeGuardThread");
        thread.start();
    }


    /**
     * Stops only ChatService; returns true when an instance exists.
     */
    public static boolean stopChatService() {
        if (getInstance() != null) {


            Intent pIntent = new Intent();
            pIntent.setClass(GKApplication.getInstance(), ChatService.class);
            GKApplication.getInstance().stopService(pIntent);


            return true;
        }
        return false;
    }
}

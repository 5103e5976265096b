/*
 * Posts and clears the app's status-bar notifications: chat messages, a notice that cached
 * downloads are held by a network change, and app-update download progress, failure and success. A
 * lazily created singleton bound to the application context holds the NotificationManager. Every
 * method that posts goes through notifyNotification, which on API 26 and later creates the channel
 * and tags the builder before notify. Chat notices take two calls: addNotificationChat stores the
 * latest data and picks an ID under lock, then updateNotification builds and posts it under the
 * same lock.
 */
package com.velvovik.cloud.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.FileDownloadNetworkChangeDialogActivity;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.broadcast.ApkUpdateCancelReceiver;
import com.velvovik.cloud.broadcast.ApkUpdateFailedReceiver;
import com.velvovik.cloud.broadcast.ApkUpdateInstallLaterReceiver;
import com.velvovik.cloud.broadcast.ApkUpdateInstallNowReceiver;
import com.velvovik.cloud.data.ChatNotificationData;
import com.velvovik.cloud.data.VersionData;
import com.velvovik.cloud.net.ChatDataBaseManager;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class NotifyManager {

    /**
     * Zero-length array used only as the monitor guarding mChatData, mCurrentNotificationId and
     * pendingNotifications.
     */
    final byte[] lock = new byte[0];
    private static final String PACKAGE_NAME = CustomApplication.getInstance().getPackageName();
    /**
     * Channel IDs are the package name plus a suffix, e.g. package "a.b" gives
     * "a.b.high_notification".
     */
    private static final String NOTIFICATION_HIGH_IMPORTANCE_CHANNEL_ID = PACKAGE_NAME + ".high_notification";
    private static final String NOTIFICATION_DEFAULT_IMPORTANCE_CHANNEL_ID = PACKAGE_NAME + ".default_notification";
    private static final String NOTIFICATION_SERVICE_CHANNEL_ID = PACKAGE_NAME + ".service_notification";

    /**
     * One slot per chat kind, so a new message of the same kind replaces the one shown; the long
     * IDs are cast to int when posted, and -3 stays -3.
     */
    public final static long CHAT_NOTIFICATION_REMIND_ID = -3;
    public final static long CHAT_NOTIFICATION_SYSTEM_ID = -4;
    public final static long CHAT_NOTIFICATION_MESSAGE_ID = -5;
    /**
     * The TIP slot holds either the failure or the success notice; the PROGRESS slot holds the
     * running download bar.
     */
    private final static int NOTIFICATION_ID_NEW_APP_DOWNLOAD_TIP = -9;
    private final static int NOTIFICATION_ID_NEW_APP_DOWNLOAD_PROGRESS = -10;
    public final static int FILE_DOWNLOAD_NETWORK_CHANGE_NOTIFICATION_ID = -8;
    /**
     * Values passed to setLights: 400 ms lit and 1200 ms dark, a 1.6 second blink cycle.
     */
    private static final int LIGHT_COLOR = 0xFF1F5EA1;
    private static final int LIGHT_ON_MS = 400;
    private static final int LIGHT_OFF_MS = 1200;
    Context context;
    private NotificationManager mNM;
    /**
     * Keyed by chat slot ID and holding empty Notification objects; within this class it is only
     * filled by addNotificationChat and cleared by deleteAllNotification.
     */
    HashMap<Long, Notification> pendingNotifications;
    ArrayList<Long> notificationIds;
    /**
     * Set by addNotificationChat and used by updateAppNotification as the ID to post under.
     */
    private long mCurrentNotificationId;
    static NotifyManager instance;
    /**
     * Builder of the most recent failure notice, replaced on each failure.
     */
    private NotificationCompat.Builder mNewAppDownloadProgressBuilder;
    /**
     * Created on the first progress call and reused afterwards, so the title and cancel action
     * keep the first call's file name.
     */
    private NotificationCompat.Builder downloadProgressNotificationBuilder;
    private ChatNotificationData mChatData;

    /**
     * Static and null-guarded, so calling it before the singleton exists does nothing; only the
     * instance posts notifications.
     */
    public static void clearNewAppDownloadNotification() {
        if (instance != null) {
            instance.mNM.cancel(NOTIFICATION_ID_NEW_APP_DOWNLOAD_PROGRESS);
            instance.mNM.cancel(NOTIFICATION_ID_NEW_APP_DOWNLOAD_TIP);
        }
    }

    public static void clearFileDownLoadNetworkChangeNotification() {
        if (instance != null) {
            instance.mNM.cancel(FILE_DOWNLOAD_NETWORK_CHANGE_NOTIFICATION_ID);
        }
    }

    /**
     * Built on first use from the application context, so it does not hold on to an Activity.
     */
    public static NotifyManager getInstance() {
        if (instance == null) {
            instance = new NotifyManager(GKApplication.getInstance());
        }
        return instance;
    }

    private NotifyManager(Context context) {
        this.context = context;
        mNM = (NotificationManager) (this.context
                .getSystemService(Context.NOTIFICATION_SERVICE));
        pendingNotifications = new HashMap<Long, Notification>();
        notificationIds = new ArrayList<Long>();
    }

    /**
     * Maps the dialog ID prefix to a slot: "remind:42" gives -3, "sys:1" gives -4, and any other
     * ID gives -5.
     */
    private long getNotificationId(ChatNotificationData chatData) {

        if (chatData.getDialogId().startsWith("remind:")) {
            return CHAT_NOTIFICATION_REMIND_ID;
        }

        if (chatData.getDialogId().startsWith("sys:")) {
            return CHAT_NOTIFICATION_SYSTEM_ID;
        }

        return CHAT_NOTIFICATION_MESSAGE_ID;
    }

    /**
     * On API 26+ only the progress ID goes to the low-importance default channel; every other ID
     * uses the high channel. Creating an existing channel again updates its name but keeps its
     * importance, so the high channel shows whichever name (chat, network change or update) was
     * passed last.
     */
    private void notifyNotification(NotificationManager notificationManager, int notifyId, NotificationCompat.Builder builder, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelId;
            int importance;
            if (notifyId == NOTIFICATION_ID_NEW_APP_DOWNLOAD_PROGRESS) {
                importance = NotificationManager.IMPORTANCE_LOW;
                channelId = NOTIFICATION_DEFAULT_IMPORTANCE_CHANNEL_ID;
            } else {
                importance = NotificationManager.IMPORTANCE_HIGH;
                channelId = NOTIFICATION_HIGH_IMPORTANCE_CHANNEL_ID;
            }
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }
        // Below API 26 no channel is created and the builder's channel ID plays no part.
        mNM.notify(notifyId, builder.build());
    }

    /**
     * What a service shows while it runs in the foreground, on its own channel. Channels exist
     * only from API 26, so it is called from there on.
     */
    public Notification getServiceNotification() {
        mNM.createNotificationChannel(new NotificationChannel(NOTIFICATION_SERVICE_CHANNEL_ID,
                context.getString(R.string.notification_channel_service), NotificationManager.IMPORTANCE_LOW));
        return new NotificationCompat.Builder(context, NOTIFICATION_SERVICE_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_logo).build();
    }

    /**
     * Called only through updateNotification, which holds the lock; with no chat data stored it
     * posts nothing, so a second update without a new addNotificationChat does nothing.
     */
    private void updateAppNotification() {
        if (mChatData == null) {
            return;
        }
        Intent mainIntent = new Intent();
        mainIntent.setClass(context, MainViewActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra("has_notify", true);
        mainIntent.putExtra("dialogId", mChatData.getDialogId());
        // Request code 0 with FLAG_UPDATE_CURRENT makes every chat notice share one PendingIntent,
        // so its extras, including dialogId, are those of the latest post.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        HashMap<String, Integer> messageDialogsCountMap = ChatDataBaseManager
                .getInstance().getNewMessageDialogMap(false);
        int unreadCount = 0;
        // A dialog missing from the map leaves the count at 0, which takes the plain-content
        // branch.
        if (messageDialogsCountMap.get(mChatData.getDialogId()) != null) {
            unreadCount = messageDialogsCountMap.get(mChatData.getDialogId());
        }

        String title, content;
        // Example: 3 unread gives the count format filled with 3 and the content; 0 or 1 gives the
        // content unchanged. The title is the same in both branches.
        if (unreadCount > 1) {
            title = mChatData.getTitle();
            content = String.format(context.getString(R.string.yk_notify_content_count), unreadCount, mChatData.getContent());
        } else {
            title = mChatData.getTitle();
            content = mChatData.getContent();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_HIGH_IMPORTANCE_CHANNEL_ID);
        builder.setContentTitle(title)
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setContentText(content)
                .setLights(LIGHT_COLOR, LIGHT_ON_MS, LIGHT_OFF_MS)
                .setContentIntent(pIntent)
                .setTicker(title)
                .setAutoCancel(true);
        // DEFAULT_ALL asks for the system default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);
        notifyNotification(mNM, (int) mCurrentNotificationId, builder, GKApplication.getInstance().getString(R.string.notification_channel_chat));

        // mChatData is read and cleared here under the lock that addNotificationChat holds,
        // taken by updateNotification.
        mChatData = null;
    }

    /**
     * Records the data and slot ID only; nothing appears until updateNotification. A second call
     * before that overwrites mChatData, so only the newest chat is posted.
     */
    public void addNotificationChat(ChatNotificationData chatData) {
        synchronized (lock) {
            mChatData = chatData;
            Notification notification = new Notification();
            mCurrentNotificationId = getNotificationId(chatData);
            pendingNotifications.put(mCurrentNotificationId, notification);
        }
    }

    public void deleteAllNotification() {
        synchronized (lock) {
            mChatData = null;
            pendingNotifications.clear();
        }
        // Runs outside the lock and removes every notification this app has posted, including
        // update and network notices.
        mNM.cancelAll();
    }

    public void updateNotification() {
        synchronized (lock) {
            updateAppNotification();
        }
    }

    public void fileDownLoadNetworkChangeNotification(long fileCacheSize) {
        Intent intent = new Intent(context, FileDownloadNetworkChangeDialogActivity.class);
        intent.putExtra("file_cache_size", fileCacheSize);
        // Uptime in milliseconds cast to int gives request codes that differ between calls made in
        // different milliseconds; after about 24.8 days of uptime the cast wraps to negative
        // values.
        int requestCode = (int) SystemClock.uptimeMillis();
        PendingIntent pIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_HIGH_IMPORTANCE_CHANNEL_ID);
        String contentTitle = context.getResources().getString(R.string.app_name);
        String contentText = context.getResources().getString(R.string.yk_library_file_multi_cache_network_tip, Util.formatFileSize(context, fileCacheSize));
        builder.setContentTitle(contentTitle)
                .setContentText(contentText)
                .setTicker(contentTitle)
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setContentIntent(pIntent)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Full-screen intent with highPriority false, added on API 21 and later.
            builder.setFullScreenIntent(pIntent, false);
        }
        // Posted under the fixed ID -8, so a repeat replaces the earlier notice;
        // clearFileDownLoadNetworkChangeNotification removes it.
        notifyNotification(mNM, FILE_DOWNLOAD_NETWORK_CHANGE_NOTIFICATION_ID, builder, GKApplication.getInstance().getString(R.string.notification_channel_network_change));
    }

    public void setDownloadFailedNotification(VersionData updateData) {
        // Rebuilt and posted on every failure with that call's VersionData extra. It shares the
        // TIP ID with the success notification, so a success replaces it and a later failure
        // replaces the success.
        mNewAppDownloadProgressBuilder = new NotificationCompat.Builder(context, NOTIFICATION_HIGH_IMPORTANCE_CHANNEL_ID);
        String contentTitle = context.getString(R.string.tip_downloading_new_apk_error);
        Intent downloadIntent = new Intent(context, ApkUpdateFailedReceiver.class);
        downloadIntent.putExtra("extra_apk_update_version_data", updateData);
        int requestCode = (int) SystemClock.uptimeMillis();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action actionRedownload = new NotificationCompat.Action.Builder(
                R.drawable.ic_download_action_redownload, context.getString(R.string.notification_download_failed), pendingIntent).build();
        mNewAppDownloadProgressBuilder.setContentTitle(contentTitle)
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setTicker(contentTitle)
                .addAction(actionRedownload)
                .setAutoCancel(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mNewAppDownloadProgressBuilder.setFullScreenIntent(pendingIntent, false);
        }
        notifyNotification(mNM, NOTIFICATION_ID_NEW_APP_DOWNLOAD_TIP, mNewAppDownloadProgressBuilder, GKApplication.getInstance().getString(R.string.notification_channel_update));
    }

    public void setDownloadSucceedNotification(VersionData data) {
        // With null data no success notice is posted.
        if (data == null) {
            return;
        }
        Intent intentNow = new Intent(context, ApkUpdateInstallNowReceiver.class);
        intentNow.putExtra("extra_apk_update_success_file_name", data);
        int requestCode = (int) SystemClock.uptimeMillis();
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent matching this request code and
        // intent, so only this call's VersionData is delivered.
        PendingIntent installNowPendingIntent = PendingIntent.getBroadcast(context, requestCode, intentNow, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Action actionNow = new NotificationCompat.Action.Builder(
                R.drawable.ic_download_action_install, context.getString(R.string.notification_action_install), installNowPendingIntent).build();

        // If both codes fall in the same millisecond they are equal, but the intents name
        // different receivers, so the PendingIntents stay distinct.
        requestCode = (int) SystemClock.uptimeMillis();
        Intent intentLater = new Intent(context, ApkUpdateInstallLaterReceiver.class);
        PendingIntent installLaterPendingIntent = PendingIntent.getBroadcast(context, requestCode, intentLater, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Action actionLater = new NotificationCompat.Action.Builder(
                R.drawable.ic_download_action_install_later, context.getString(R.string.notification_action_install_later), installLaterPendingIntent).build();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_HIGH_IMPORTANCE_CHANNEL_ID);
        String contentTitle = context.getString(R.string.notification_download_succeed);
        String contentText = context.getString(R.string.notification_download_succeed_text);
        // Ongoing keeps it from being swiped away, while auto-cancel removes it when the content
        // is tapped, which fires the install-now broadcast.
        builder.setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setTicker(contentTitle)
                .addAction(actionNow)
                .addAction(actionLater)
                .setOngoing(true)
                .setContentIntent(installNowPendingIntent)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setFullScreenIntent(installNowPendingIntent, false);
        }
        notifyNotification(mNM, NOTIFICATION_ID_NEW_APP_DOWNLOAD_TIP, builder, GKApplication.getInstance().getString(R.string.notification_channel_update));
    }

    /**
     * The first call builds the notice without setProgress, so it shows only the percentage text;
     * later calls add the bar. Example: calls with 0 then 25 show "0%", then a bar at 25 of 100
     * with "25%".
     */
    public void setNewAppDownloadNotification(String filename, int progress) {
        if (downloadProgressNotificationBuilder == null) {
            downloadProgressNotificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_HIGH_IMPORTANCE_CHANNEL_ID);
            String contentTitle = String.format(context.getString(R.string.notification_title_format_download), filename);
            Intent intent = new Intent(context, ApkUpdateCancelReceiver.class);
            int requestCode = (int) SystemClock.uptimeMillis();
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Action actionCancel = new NotificationCompat.Action.Builder(
                    R.drawable.ic_download_action_cancel, context.getString(R.string.cancel), pendingIntent).build();
            downloadProgressNotificationBuilder.setContentTitle(contentTitle)
                    .setContentText(progress+"%")
                    .setSmallIcon(R.drawable.ic_notification_logo)
                    .setOngoing(true)
                    .setTicker(contentTitle)
                    .addAction(actionCancel);
        } else {
            downloadProgressNotificationBuilder.setProgress(100, progress, false);
            downloadProgressNotificationBuilder.setContentText(progress+"%");
        }
        // Posted to the progress slot, which on API 26+ uses the low-importance channel, so each
        // update replaces the previous one without alerting.
        notifyNotification(mNM, NOTIFICATION_ID_NEW_APP_DOWNLOAD_PROGRESS, downloadProgressNotificationBuilder, GKApplication.getInstance().getString(R.string.notification_channel_update));
    }
}

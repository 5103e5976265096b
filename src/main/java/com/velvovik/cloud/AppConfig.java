package com.velvovik.cloud;

import android.content.Context;

import com.velvovik.library.callback.ParamsCallBack;

/**
 * Settings as the setting, offline-file and help screens ask for them: push, lock and cache
 * figures handed on to YKConfig, plus the push sound switch, which YKConfig has no key for, and
 * the addresses of the help pages.
 */
public class AppConfig {

    private static final String PREFERENCE_NAME = "yk_config";
    private static final String KEY_PUSH_SOUND = "setting_push_sound";

    public static final String FEEDBACK_URL = "https://www.netdisk.example/mobile/feedback/";
    public static final String FORUM_URL = "https://www.netdisk.example/mobile/forum/";
    public static final String HELP_CENTER_URL = "https://www.netdisk.example/mobile/help/";
    public static final String ENT_LOGIN_URL = "https://www.netdisk.example/account/ent-login?client=android";

    public static boolean isPushEnabled(Context context) {
        return YKConfig.getSettingAccessPushMessage(context);
    }

    public static void setPushEnabled(Context context, boolean on) {
        YKConfig.saveSettingAcesssPushMessage(context, on);
    }

    public static boolean isPushSoundEnabled(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean(KEY_PUSH_SOUND, true);
    }

    public static void setPushSoundEnabled(Context context, boolean on) {
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_PUSH_SOUND, on).apply();
    }

    /**
     * The number lock is on while a password is stored.
     */
    public static boolean isNumberLockEnabled(Context context) {
        return YKConfig.getSettingPassWordLock(context);
    }

    public static boolean isPatternLockEnabled(Context context) {
        return YKConfig.getSettingPasswordLockPattern(context);
    }

    /**
     * Hands the size of the clearable cache to callBack on the main thread, as a decimal string.
     */
    public static void fetchCacheSize(ParamsCallBack callBack) {
        YKConfig.getApplicationCache(callBack);
    }

    public static String getOfflineFileDir() {
        return YKConfig.getOfflineFilePath();
    }
}

package com.velvovik.library.util;

import android.util.Log;

/**
 * Logging helpers over android.util.Log, one per kind of message (general, exception, network,
 * database, service, bug trace).
 */
public class DebugFlag {
    private static final String TAG_BUG_TRACER = "BugTracer";

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logException(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logNet(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logDB(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logService(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logBugTracer(String msg) {
        Log.w(TAG_BUG_TRACER, String.valueOf(msg));
    }
}

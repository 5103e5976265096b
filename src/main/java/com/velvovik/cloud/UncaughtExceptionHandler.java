/*
 * Turns an uncaught exception into a crash report: it writes the full stack trace to a string,
 * passes it with the stored context to CrashReportActivity.actionReport, then ends its own
 * process.
 */
package com.velvovik.cloud;

import android.content.Context;

import com.velvovik.cloud.activitys.CrashReportActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context myContext;

    public UncaughtExceptionHandler(Context context) {
        myContext = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {

        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        // printStackTrace into a StringWriter captures the whole trace, causes included, as one
        // string.
        exception.printStackTrace(printWriter);
        CrashReportActivity.actionReport(myContext, result.toString());
        // The process ends right after the report call, so the report must be handed off before
        // that call returns.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}

package com.velvovik.cloud.activitys;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.util.Util;

/**
 * Shows the stack trace of a crash and lets the user mail it to support.
 */
public class CrashReportActivity extends BaseActionBarActivity {

    private static final String EXTRA_REPORT = "report";

    /**
     * Starts the screen in a new task, since it is called from the crashed process with any
     * context.
     */
    public static void actionReport(Context context, String report) {
        Intent intent = new Intent(context, CrashReportActivity.class);
        intent.putExtra(EXTRA_REPORT, report);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crash_report_activity);
        setTitle(R.string.crash_report_title);

        final String report = getIntent().getStringExtra(EXTRA_REPORT);
        ((TextView) findViewById(R.id.crash_report_tv)).setText(report);
        findViewById(R.id.crash_report_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@company.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.crash_report_email_subject,
                        Util.getVersionName(CrashReportActivity.this), getString(R.string.app_name)));
                intent.putExtra(Intent.EXTRA_TEXT, report);
                startActivity(Intent.createChooser(intent, getString(R.string.crash_report_send)));
                finish();
            }
        });
    }
}

package com.velvovik.cloud.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void launcherOpensLoginForm() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GKApplication);
        // The leader pages were seen before, so the login form is shown at once.
        YKConfig.saveLeaderPageVersion(RuntimeEnvironment.getApplication());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        EditText userName = (EditText) activity.findViewById(R.id.login_username_et);
        EditText password = (EditText) activity.findViewById(R.id.login_password_et);
        Button login = (Button) activity.findViewById(R.id.login_loginbtn);
        TextView version = (TextView) activity.findViewById(R.id.start_version);
        assertEquals(View.VISIBLE, userName.getVisibility());
        assertEquals(View.VISIBLE, password.getVisibility());
        assertTrue(login.isEnabled());
        assertEquals(activity.getString(R.string.login), login.getText().toString());
        assertEquals(activity.getString(R.string.version_format, "1.0.0", activity.getString(R.string.app_name_in_version)),
                version.getText().toString());
    }
}

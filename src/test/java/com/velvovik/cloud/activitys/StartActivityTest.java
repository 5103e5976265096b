/*
 * Launches the app's launcher activity under Robolectric, with storage mounted and the intro pages
 * already seen. It prints the visible texts of the first screen, then checks that this is the
 * login form: username and password fields shown, an enabled login button with its label, and the
 * version line.
 */
package com.velvovik.cloud.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void launcherOpensLoginForm() {
        // Fails early if Robolectric did not start the app's own application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof GKApplication);
        // A device with its storage mounted, whose leader pages were seen before: the login form
        // is shown at once.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This runs before the activity is built, so the saved version is already stored when the
        // activity's setup callbacks run.
        YKConfig.saveLeaderPageVersion(RuntimeEnvironment.getApplication());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs create, start, resume and makes the window visible, so views can be found
        // and checked as shown.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // Runs main-looper tasks that fall due within one second of simulated time, such as
        // delayed posts made at startup.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("First screen of " + activity.getClass().getSimpleName() + ":");
        printTexts(activity.getWindow().getDecorView());

        EditText userName = (EditText) activity.findViewById(R.id.login_username_et);
        EditText password = (EditText) activity.findViewById(R.id.login_password_et);
        Button login = (Button) activity.findViewById(R.id.login_loginbtn);
        TextView version = (TextView) activity.findViewById(R.id.start_version);
        assertTrue(userName.isShown());
        assertTrue(password.isShown());
        assertTrue(login.isEnabled());
        assertEquals(activity.getString(R.string.login), login.getText().toString());
        // Expects version_format filled with "1.0.0" and the app_name_in_version string; the view
        // must show exactly this text.
        assertEquals(activity.getString(R.string.version_format, "1.0.0", activity.getString(R.string.app_name_in_version)),
                version.getText().toString());
    }

    /** Prints each shown text, hint and button of the screen, one a line. */
    private static void printTexts(View view) {
        // INVISIBLE and GONE views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets, and a missing hint prints "[null]"
            // through string concatenation. Buttons and EditTexts are TextViews, so they are
            // printed here rather than searched.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

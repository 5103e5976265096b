// Stands in for com.shuyu.gsyvideoplayer.utils.OrientationUtils (GSYVideoPlayer), which is not on
// Maven Central.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Turns the activity between portrait and landscape: by the device sensor while enabled, and on
 * request. After a requested turn the sensor is ignored until the device is held the same way.
 */
public class OrientationUtils {
    private static final int PORTRAIT = 0;
    private static final int LANDSCAPE = 1;
    private static final int REVERSE_LANDSCAPE = 2;

    private final Activity mActivity;
    private final OrientationEventListener mOrientationEventListener;
    private int mIsLand = PORTRAIT;
    private boolean mClick;

    /**
     * The player is the one whose fullscreen this turns for; turning only needs the activity.
     */
    public OrientationUtils(Activity activity, StandardGSYVideoPlayer player) {
        mActivity = activity;
        mOrientationEventListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int rotation) {
                followSensor(rotation);
            }
        };
        mOrientationEventListener.enable();
    }

    private void followSensor(int rotation) {
        int target;
        if (rotation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        } else if (rotation <= 30 || rotation >= 330) {
            target = PORTRAIT;
        } else if (rotation >= 230 && rotation <= 310) {
            target = LANDSCAPE;
        } else if (rotation > 30 && rotation < 95) {
            target = REVERSE_LANDSCAPE;
        } else {
            return;
        }
        if (mClick) {
            // Waits until the device is held the way the requested turn left the screen.
            if ((target == PORTRAIT) != (mIsLand == PORTRAIT)) {
                return;
            }
            mClick = false;
        }
        if (target != mIsLand) {
            turnTo(target);
        }
    }

    private void turnTo(int land) {
        mIsLand = land;
        if (land == LANDSCAPE) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (land == REVERSE_LANDSCAPE) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Turns on or off following the device sensor.
     */
    public void setEnable(boolean enable) {
        if (enable) {
            mOrientationEventListener.enable();
        } else {
            mOrientationEventListener.disable();
        }
    }

    /**
     * Turns to landscape from portrait, and back to portrait from landscape.
     */
    public void resolveByClick() {
        mClick = true;
        turnTo(mIsLand == PORTRAIT ? LANDSCAPE : PORTRAIT);
    }

    /**
     * Turns back to portrait if the screen is in landscape.
     */
    public void backToProtVideo() {
        if (mIsLand != PORTRAIT) {
            mClick = true;
            turnTo(PORTRAIT);
        }
    }

    public void releaseListener() {
        mOrientationEventListener.disable();
    }
}

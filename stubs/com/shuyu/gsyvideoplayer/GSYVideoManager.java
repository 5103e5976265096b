// Stands in for com.shuyu.gsyvideoplayer.GSYVideoManager (GSYVideoPlayer), which is not on Maven
// Central.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Finds the fullscreen player an activity shows, so a back press can close it.
 */
public class GSYVideoManager {
    /** Id of the fullscreen player added to the activity's content view. */
    public static final int FULLSCREEN_ID = View.generateViewId();

    /**
     * Closes the fullscreen player of the context's activity. Returns true if there was one.
     */
    public static boolean backFromWindowFull(Context context) {
        ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        View fullView = content.findViewById(FULLSCREEN_ID);
        if (fullView instanceof StandardGSYVideoPlayer) {
            ((StandardGSYVideoPlayer) fullView).onBackFullscreen();
            return true;
        }
        return false;
    }
}

// Stands in for com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack (GSYVideoPlayer), which is
// not on Maven Central.
package com.shuyu.gsyvideoplayer.listener;

/**
 * Player events with empty defaults; subclasses override the ones they need. The objects are
 * the title and the player.
 */
public class GSYSampleCallBack {

    /** The video is ready and starts playing. */
    public void onPrepared(String url, Object... objects) {
    }

    /** The fullscreen player was closed. */
    public void onQuitFullscreen(String url, Object... objects) {
    }
}

// Stands in for com.shuyu.gsyvideoplayer.listener.LockClickListener (GSYVideoPlayer), which is not
// on Maven Central.
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

/**
 * Told when the fullscreen lock button is tapped, with the new lock state.
 */
public interface LockClickListener {
    void onClick(View view, boolean lock);
}

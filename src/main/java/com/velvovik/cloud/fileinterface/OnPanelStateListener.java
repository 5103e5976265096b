package com.velvovik.cloud.fileinterface;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Told by PreviewActivity when its sliding detail panel changes state, so the preview fragment can show or hide its controls.
 */
public interface OnPanelStateListener {

    void panelStateChange(SlidingUpPanelLayout.PanelState state);
}

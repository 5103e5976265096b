package com.velvovik.library.android.camera.exposure;

import android.hardware.Camera;

/**
 * Fallback used when no platform-specific exposure implementation applies; parameters are left
 * unchanged.
 */
public final class DefaultExposureInterface implements ExposureInterface {

    @Override
    public void setExposure(Camera.Parameters parameters, boolean set) {
        // Do nothing since we lack this platform support
    }

}

/*
 * Opens the camera through the no-argument Camera.open() and returns whatever that call yields,
 * which is null on a device with no back-facing camera.
 */
package com.velvovik.library.android.camera.open;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {

    @Override
    public Camera open() {
        return Camera.open();
    }

}

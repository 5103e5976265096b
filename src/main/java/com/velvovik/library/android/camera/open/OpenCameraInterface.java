/*
 * Contract for a component that opens and returns an android.hardware.Camera instance.
 */
package com.velvovik.library.android.camera.open;

import android.hardware.Camera;

public interface OpenCameraInterface {

    Camera open();

}

/*
 * Contract for applying an exposure setting to Camera.Parameters, switched on or off by a boolean
 * flag.
 */
package com.velvovik.library.android.camera.exposure;

import android.hardware.Camera;

public interface ExposureInterface {

  void setExposure(Camera.Parameters parameters, boolean set);
}

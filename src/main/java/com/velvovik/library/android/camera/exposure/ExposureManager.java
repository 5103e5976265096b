/*
 * Sets up a PlatformSupportManager for ExposureInterface that falls back to
 * DefaultExposureInterface, whose setExposure does nothing. It also registers one implementation
 * class name under the value 8.
 */
package com.velvovik.library.android.camera.exposure;

import com.velvovik.library.android.common.PlatformSupportManager;

public final class ExposureManager extends PlatformSupportManager<ExposureInterface> {

    public ExposureManager() {
        super(ExposureInterface.class, new DefaultExposureInterface());
        addImplementationClass(8, "com.google.zxing.client.android.camera.exposure.FroyoExposureInterface");
    }

}

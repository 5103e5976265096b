package com.velvovik.cloud.callhelper;

import com.velvovik.cloud.data.OauthData;
import com.velvovik.cloud.tansinterface.YKUtil;

/**
 * Checks a successful login result against the account's device limit. The server reports in
 * device_count how many devices have to be removed before this one may sign in; 0 lets the login
 * go on, anything else shows the device limit tip instead.
 */
public class DeviceLimitCheckHelper {

    private static class SingletonHolder {
        private static final DeviceLimitCheckHelper INSTANCE = new DeviceLimitCheckHelper();
    }

    private DeviceLimitCheckHelper() {
    }

    public static DeviceLimitCheckHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean checkAllowLogin(OauthData oauthData) {
        if (oauthData.getDeviceCount() <= 0) {
            return true;
        }
        YKUtil.showDeviceLimitActivity();
        return false;
    }
}

/*
 * Runs the app version check and reports its outcome. checkVersion asks YKHttpEngine for version
 * data unless a check is already in flight or, when not forced, the current unix time has not
 * passed the application's last-check time. onReceivedData clears the in-flight flag and either
 * broadcasts the version data for an available update, under a permission, or tells the optional
 * listener one of the CHECK_ constants. The listener receives no callback for the update-available
 * case or when checkVersion skips the request.
 */
package com.velvovik.cloud.callhelper;

import android.content.Intent;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.data.VersionData;
import com.velvovik.cloud.net.UIConstant;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.Util;

public class VersionHelper implements HttpEngine.DataListener {

	public interface VersionCheckListener {
		public void onCheckComplete(int state);
	}

	private boolean isChecking;
	/**
	 * Remembered from the last checkVersion call and copied onto the VersionData when the update
	 * broadcast is sent.
	 */
	private boolean mForceUpdate;
	private VersionCheckListener mListener;

	private void notifyCheckApkUpdate(VersionData versionData){
		Intent intent = new Intent(UIConstant.ACTION_CHECK_APK_UPDATE);
		intent.putExtra("extra_apk_update_version_data", versionData);
		versionData.setForceUpdate(mForceUpdate);
		// Sent with a permission string, so only receivers holding that permission get the update
		// data.
		GKApplication.getInstance().sendBroadcast(intent, "broadcast.permission.yunku3");
	}

	private void sendCheckResult(int state) {
		if (this.mListener != null)
			this.mListener.onCheckComplete(state);
	}
	
	/**
	 * Result codes passed to VersionCheckListener.onCheckComplete.
	 */
	public final static int CHECK_NO_NETWORK = 1;
	public final static int CHECK_ALREADY_NEW = 2;
	public final static int CHECK_SERVER_ERROR = 3;

	public void checkVersion(VersionCheckListener listener,boolean isForce) {
		mListener = listener;
		checkVersion(isForce);
	}

	public void checkVersion(boolean isForce) {
		// Prevents overlapping requests; the flag is only cleared in onReceivedData.
		if (this.isChecking) {
			return;
		}
		mForceUpdate = isForce;
		long lDateline = YKUtil.getUnixDateline();

		// A forced check always runs; otherwise it runs only while the current unix time is later
		// than the application's stored last-check time.
		if (isForce || lDateline > GKApplication.getInstance().lLastCheckDateline) {
			isChecking = true;
			YKHttpEngine.getInstance().checkVersionAsync(
					Util.getVersion(GKApplication.getInstance()), this);
		}
	}

	@Override
	public void onReceivedData(int type, Object data, int state) {
		isChecking = false;
		// Defaults to a server error so that any reply not handled below is reported as one.
		int checkState = CHECK_SERVER_ERROR;

		if (state == 1) {
			if (mListener != null)
				mListener.onCheckComplete(CHECK_NO_NETWORK);
			return;
		}

		// A reply is only parsed when its type is 206 and it carries data; anything else is
		// reported as a server error.
		if (type != 206 || data == null) {
			sendCheckResult(checkState);
			return;
		}

		VersionData versionData = (VersionData) data;

		if (versionData.isOK()) {

			notifyCheckApkUpdate(versionData);
		} else if (versionData.getErrorCode() == 304) {
			checkState = CHECK_ALREADY_NEW;
			sendCheckResult(checkState);
		} else {
			sendCheckResult(checkState);
		}
	}
}

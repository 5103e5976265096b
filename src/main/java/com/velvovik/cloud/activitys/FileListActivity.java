/*
 * Hosts a LibraryFileFragment for the library whose mount is looked up by the "mount_id" extra. It
 * forwards activity results, permission results, back-key presses and new intents to that
 * fragment. Static helpers broadcast refresh requests that receivers must hold
 * "broadcast.permission.yunku3" to get.
 */
package com.velvovik.cloud.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.fragmentitem.LibraryFileFragment;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.net.UIConstant;
import com.velvovik.library.activitys.BaseActionBarActivity;

public class FileListActivity extends BaseActionBarActivity {

	private LibraryFileFragment mFileFragment;
	private int mInitLibCode;
	/**
	 * When true, back leaves the activity instead of moving up a folder.
	 */
	private boolean isRedirect;

	/**
	 * Asks receivers to refresh the file list of one library, identified by the mount id in the
	 * "mount_id" extra.
	 */
	public static void notifyLibraryFileList(Context context, int mountId) {
		Intent intent = new Intent(UIConstant.ACTION_REFRESH_LIBRARY_BY_MOUNTID);
		intent.putExtra("mount_id", mountId);
		context.sendBroadcast(intent, "broadcast.permission.yunku3");
	}

	public static void refreshLibraryFileListStyle() {
		Intent intent = new Intent(UIConstant.ACTION_REFRESH_LIBRARY_FILE_STYLE);
		GKApplication.getInstance().sendBroadcast(intent, "broadcast.permission.yunku3");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to whichever fragment currently sits in the holder, found by id rather than
		// through mFileFragment.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filelist_activity);
		Intent intent = getIntent();
		// The mount id defaults to 0 when the extra is absent.
		int mountId = intent.getIntExtra("mount_id", 0);
		mInitLibCode = intent.getIntExtra("extra_init_lib", 0);
		CompareMount compareMount = MountDataBaseManager.getInstance().getMountByMountId(mountId);
		isRedirect = intent.getBooleanExtra("is_redirect", false);
		mFileFragment = new LibraryFileFragment();
		mFileFragment.bindMountData(compareMount);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, mFileFragment).commit();

		// a newly initialized library opens its member list right away
		if (mInitLibCode == 1777) {
			Intent memberIntent = new Intent(FileListActivity.this, LibMemberActivity.class);
			memberIntent.putExtra("mount_id", mountId);
			memberIntent.putExtra("extra_init_lib", 1777);
			startActivity(memberIntent);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key code 4 is the back key. The checks run in order: in edit mode 1 back gets default
		// handling; an open control panel is hidden; a redirected view exits; below the root it
		// goes up one folder; otherwise it gets default handling.
		if (event.getAction() == KeyEvent.ACTION_UP && keyCode == 4) {
			if (mFileFragment.getEditModeState() == 1) {
				return super.onKeyUp(keyCode, event);
			}
			if (mFileFragment.isControlShow()) {
				mFileFragment.hideControl(true);
				return true;
			}
			if (isRedirect) {
				return super.onKeyUp(keyCode, event);
			}
			if (!mFileFragment.isRootPath()) {
				mFileFragment.onBackEvent();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A refresh request takes precedence over a redirect: it sets the path to show and
		// reloads, without changing isRedirect.
		if (intent.getBooleanExtra("refresh_view", false)) {
			mFileFragment.setRedirectPath(intent.getStringExtra("redirect_file_path"));
			mFileFragment.refresh();
		} else if (intent.getBooleanExtra("is_redirect", false)) {
			mFileFragment.dealWithRedirect(intent);
			// After a redirect, back closes the activity rather than walking up the folder tree.
			isRedirect = true;
		}
		super.onNewIntent(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (mFileFragment != null) {
			mFileFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}

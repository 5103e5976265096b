/*
 * Takes files shared or opened from other apps and hands them to the upload flow. onCreate
 * collects the incoming URIs into mUris according to the intent action, then calls selectFolder.
 * selectFolder either parks the URIs on the application object and sends the user to StartActivity
 * when no account is bound, or opens FolderActivity in upload mode. The activity never sets a
 * content view, and every path through onCreate ends in finish().
 */
package com.velvovik.cloud.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;

public class ActivitySend extends Activity {
    /**
     * URIs gathered from the incoming intent; starts empty in onCreate and is replaced wholesale
     * for ACTION_SEND_MULTIPLE.
     */
    private ArrayList<Uri> mUris = null;

    /**
     * Two outcomes. With no bound account, the URIs are stored via setShareUris, StartActivity
     * opens and a not-logged-in toast is shown. Otherwise each URI gets a read grant and
     * FolderActivity starts with the upload extras, after which the application's share data is
     * cleared. Any exception becomes a cannot-handle-share toast instead of a crash.
     */
    private void selectFolder(ArrayList<Uri> uris) {//选择文件夹

        try {
            // The account check comes first so nothing is granted or launched for upload before
            // login.
            if (!YKUtil.isAccountBinded(this)) {
                ((GKApplication) getApplication()).setShareUris(uris);
                startActivity(new Intent(this, StartActivity.class));
                UtilDialog.showNormalToast(R.string.tip_is_havent_logined);
                return;
            }
            if(uris != null){
                for (Uri uri : uris) {
                    // Read permission is granted to this app's own package for every URI before it
                    // is passed on.
                    this.grantUriPermission(this.getPackageName(),uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }

            Intent intent = new Intent(this, FolderActivity.class);
            intent.putExtra("folder_action", "upload_file");
            // The extra carries the field mUris rather than the parameter; every caller in
            // onCreate passes mUris itself, so both are the same list.
            intent.putExtra("upload_uris", mUris);
            startActivity(intent);
            // Share data is cleared only after FolderActivity has been started with its own copy
            // of the URIs in the intent.
            GKApplication.getInstance().deleteShareData();
        } catch (Exception e) {
            UtilDialog.showNormalToast(R.string.tip_can_not_handle_this_kind_of_share);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUris = new ArrayList<Uri>();
        Intent intent = getIntent();
        try {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();

            // VIEW and EDIT carry a single file in the intent data, so the list holds exactly that
            // one URI.
            if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_EDIT.equals(action)) {
                Uri mUri = intent.getData();
                mUris.add(mUri);
                selectFolder(mUris);
            } else {
                if (bundle != null) {
                    // Any other action is handled only when the extras hold a non-null
                    // EXTRA_STREAM.
                    if (bundle.containsKey(Intent.EXTRA_STREAM)
                            && bundle.get(Intent.EXTRA_STREAM) != null) {
                        if (Intent.ACTION_SEND.equals(action)) {
                            // A single SEND whose stream is not a Uri is rejected; the early
                            // return avoids reaching selectFolder and the second finish().
                            if (bundle.get(Intent.EXTRA_STREAM) instanceof Uri) {
                                Uri mUri = (Uri) bundle.get(Intent.EXTRA_STREAM);
                                mUris.add(mUri);
                            } else {
                                UtilDialog.showNormalToast(R.string.tip_can_not_handle_this_kind_of_share);
                                finish();
                                return;
                            }

                        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                            // SEND_MULTIPLE replaces the list with the stream list. A stream under
                            // any other action leaves mUris empty.
                            ArrayList<Parcelable> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                            mUris = (ArrayList) list;
                        }
                        selectFolder(mUris);
                    } else if (bundle.containsKey(Intent.EXTRA_TEXT)
                            && bundle.get(Intent.EXTRA_TEXT) != null) {
                        // Text-only shares get an unsupported-function toast and no upload.
                        UtilDialog.showNormalToast(R.string.unsupport_function);
                    }
                }
            }
            this.finish();
        } catch (Exception e) {
            // Any failure while reading the intent still closes this UI-less activity.
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

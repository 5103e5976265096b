package com.velvovik.cloud.callhelper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.velvovik.cloud.Constants;
import com.velvovik.cloud.R;
import com.velvovik.library.util.UtilDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Starts the camera to take one photo into a new file of the app's picture folder. The result
 * comes back to the activity with Constants.REQUESTCODE_TAKE_PIC; getCameraImageUri then gives
 * the photo's file uri.
 */
public class CameraPicTakeHelper {

    private File mImageFile;

    public void createPicture(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            UtilDialog.showNormalToast(R.string.yk_camera_not_available);
            return;
        }
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        dir.mkdirs();
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        mImageFile = new File(dir, "IMG_" + time + ".jpg");
        Uri outputUri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authorities), mImageFile)
                : Uri.fromFile(mImageFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, Constants.REQUESTCODE_TAKE_PIC);
    }

    /**
     * The file uri of the photo being taken, or null before createPicture.
     */
    public Uri getCameraImageUri() {
        return mImageFile == null ? null : Uri.fromFile(mImageFile);
    }
}

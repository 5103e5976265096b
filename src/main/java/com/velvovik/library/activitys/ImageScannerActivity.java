package com.velvovik.library.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.velvovik.library.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Scans a paper document into an image: takes a photo with the camera (or, with no camera app,
 * lets the user pick an image) and stores it in "extra_root_path" under a "Scan_<time>.jpg" name
 * not in "extra_scan_filename_list". Returns RESULT_OK with the file's Uri in "scannedResult".
 */
public class ImageScannerActivity extends Activity {

    public static final String EXTRA_FILENAME_LIST = "extra_scan_filename_list";
    public static final String EXTRA_ROOT_PATH = "extra_root_path";
    public static final String SCANNED_RESULT = "scannedResult";

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PICK = 2;

    private File mOutputFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mOutputFile = (File) savedInstanceState.getSerializable("output_file");
            return;
        }
        mOutputFile = newOutputFile();
        if (mOutputFile == null) {
            fail();
            return;
        }
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (camera.resolveActivity(getPackageManager()) != null) {
            Uri uri = Build.VERSION.SDK_INT >= 24
                    ? FileProvider.getUriForFile(this, getString(R.string.file_provider_authorities), mOutputFile)
                    : Uri.fromFile(mOutputFile);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(camera, REQUEST_CAMERA);
        } else {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("output_file", mOutputFile);
    }

    /**
     * A name in the root path that is neither in the caller's list nor already on disk.
     */
    private File newOutputFile() {
        String rootPath = getIntent().getStringExtra(EXTRA_ROOT_PATH);
        if (rootPath == null) {
            return null;
        }
        File root = new File(rootPath);
        if (!root.exists() && !root.mkdirs()) {
            return null;
        }
        ArrayList<String> usedNames = getIntent().getStringArrayListExtra(EXTRA_FILENAME_LIST);
        String base = "Scan_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String name = base + ".jpg";
        for (int i = 1; (usedNames != null && usedNames.contains(name)) || new File(root, name).exists(); i++) {
            name = base + "(" + i + ").jpg";
        }
        return new File(root, name);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || mOutputFile == null) {
            if (mOutputFile != null) {
                mOutputFile.delete();
            }
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (requestCode == REQUEST_PICK) {
            if (data == null || data.getData() == null || !copy(data.getData(), mOutputFile)) {
                fail();
                return;
            }
        }
        if (!mOutputFile.exists() || mOutputFile.length() == 0) {
            fail();
            return;
        }
        Intent result = new Intent();
        result.putExtra(SCANNED_RESULT, Uri.fromFile(mOutputFile));
        setResult(RESULT_OK, result);
        finish();
    }

    private boolean copy(Uri source, File target) {
        try {
            InputStream in = getContentResolver().openInputStream(source);
            if (in == null) {
                return false;
            }
            OutputStream out = null;
            try {
                out = new FileOutputStream(target);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
            return true;
        } catch (IOException e) {
            target.delete();
            return false;
        }
    }

    private void fail() {
        if (mOutputFile != null) {
            mOutputFile.delete();
        }
        Toast.makeText(this, R.string.yk_image_scanner_failed, Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}

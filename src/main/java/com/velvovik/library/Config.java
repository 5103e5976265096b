/*
 * Gathers shared constants: request-type labels, intent extra keys, an audio-record permission
 * request code and storage paths.
 */
package com.velvovik.library;

import android.os.Environment;

public class Config {
    public static final String POST_DEFAULT_FORM_TYPE = "post_default_form_type";
    public static final String POST_JSON_TYPE = "post_json_type";


    /**
     * Both paths come from Environment once, when the class initializes, so later storage changes
     * are not reflected.
     */
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().toString();
    public static final String DCIM_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();

    public static final String EXTRA_AUDIO_ROOT_PATH = "extra_aduio_root_path";
    public static final String EXTRA_AUDIO_PATH = "extra_audio_path";
    public static final String EXTRA_AUDIO_FILENAME_LIST = "extra_audio_filename_list";
    public static final int REQUESTCODE_PERMISSION_REQUEST_AUDIO_RECORD = 1221;

    public static final String EXTRA_IMAGEPICKER_ACCOUNTID = "extra_imagepikcer_accountid";
}

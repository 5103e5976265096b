package com.velvovik.library.util;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Offline cache base: writes objects as JSON files that YKUtilOffline reads back with
 * UtilFile.readFileData and Gson.
 */
public class UtilOffline {
    private static final String LOG_TAG = "UtilOffline";

    public static String objectToJson(Object data) {
        return new Gson().toJson(data);
    }

    /**
     * Writes data as UTF-8 JSON to path, creating the parent folders; a failed write is logged.
     */
    public static void convertJsonToFile(String path, Object data) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(objectToJson(data));
        } catch (IOException e) {
            DebugFlag.logException(LOG_TAG, "convertJsonToFile:" + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

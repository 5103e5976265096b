/*
 * Maps a file name to a MIME type. It first strips the leading character from the extension and
 * asks the platform MimeTypeMap. Only if that finds nothing does it lowercase the extension and
 * look it up in a local table filled through put.
 */
package com.velvovik.library.mime;

import android.webkit.MimeTypeMap;

import com.velvovik.library.util.UtilFile;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {
    private Map<String, String> mMimeTypes = new HashMap<String, String>();

    public String getMimeType(String filename) {
        String mimeType = null;

        String fileExtension = UtilFile.getExtensionWithDot(filename);

        if (fileExtension.length() > 0) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.substring(1));

            if (mimeType != null) {
                return mimeType;
            }
        }

        fileExtension = fileExtension.toLowerCase();
        mimeType = mMimeTypes.get(fileExtension);

        return mimeType;
    }

    public void put(String fileExtension, String mimeType) {
        // Only the type is lowercased here; the key is stored as given, while getMimeType
        // lowercases its lookup key.
        mimeType = mimeType.toLowerCase();
        mMimeTypes.put(fileExtension, mimeType);
    }
}

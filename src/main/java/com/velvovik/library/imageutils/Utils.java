package com.velvovik.library.imageutils;

import android.os.Build;

/**
 * Platform version checks used by the image loading code and its callers.
 */
public class Utils {

    private Utils() {
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}

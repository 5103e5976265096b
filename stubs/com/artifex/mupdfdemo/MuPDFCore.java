// Stands in for com.artifex.mupdfdemo.MuPDFCore (MuPDF Android viewer), which is not on Maven
// Central. MuPDF's native renderer is not rebuilt: an opened file is one blank A4 page.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import java.io.File;

/**
 * An opened document. Opening fails like MuPDF's does when the file is missing or unreadable;
 * an opened file has one page of A4 size that draws as a white page.
 */
public class MuPDFCore {
    /** A4 in PDF points. */
    private static final float PAGE_WIDTH = 595f;
    private static final float PAGE_HEIGHT = 842f;

    /**
     * Marks one render so it could be aborted. Drawing here finishes at once, so nothing waits
     * on it.
     */
    public static class Cookie {
    }

    public MuPDFCore(Context context, String filename) throws Exception {
        File file = new File(filename);
        if (!file.isFile() || !file.canRead()) {
            throw new Exception("Cannot open document: " + filename);
        }
    }

    public int countPages() {
        return 1;
    }

    public boolean needsPassword() {
        return false;
    }

    /**
     * The document has no password, so any password opens it, as with MuPDF.
     */
    public boolean authenticatePassword(String password) {
        return true;
    }

    /**
     * Size of the page in points.
     */
    public PointF getPageSize(int page) {
        return new PointF(PAGE_WIDTH, PAGE_HEIGHT);
    }

    /**
     * Draws the patch (patchX, patchY, patchW, patchH) of the page scaled to pageW x pageH into
     * bm. Every page is blank, so the patch is white.
     */
    public void drawPage(Bitmap bm, int page, int pageW, int pageH, int patchX, int patchY,
                         int patchW, int patchH, Cookie cookie) {
        bm.eraseColor(Color.WHITE);
    }
}

/*
 * Sizes the window once in onCreate, after BottomSheetDialog has set up its content, to full width
 * and the display height less the status bar height.
 */
package com.velvovik.library.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.view.ViewGroup;
import android.view.Window;

/**
 * BottomSheetDialog whose window stops below the status bar, so opening the sheet does not
 * darken the status bar.
 */
public class YKBottomSheetDialog extends BottomSheetDialog {

    public YKBottomSheetDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // On a 1920-pixel display with a 72-pixel status bar the window gets 1848 pixels; a
            // non-positive result falls back to MATCH_PARENT.
            int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
            int height = screenHeight - getStatusBarHeight();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private int getStatusBarHeight() {
        // The system dimension is looked up by name. An id of 0 means it was not found, so the
        // height counts as 0 and the window takes the full display height.
        int resId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? getContext().getResources().getDimensionPixelSize(resId) : 0;
    }
}

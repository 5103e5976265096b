package com.velvovik.library.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Tints the icons of a menu, sub-menus included, with one color resource.
 */
public class MenuColorizer {

    public static void colorMenu(Context context, Menu menu, int colorRes) {
        if (context == null || menu == null) {
            return;
        }
        int color = ContextCompat.getColor(context, colorRes);
        colorMenuItems(menu, color);
    }

    private static void colorMenuItems(Menu menu, int color) {
        for (int i = 0, size = menu.size(); i < size; i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                // mutate() keeps the tint from reaching other users of the same drawable.
                icon = icon.mutate();
                icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                item.setIcon(icon);
            }
            if (item.hasSubMenu()) {
                colorMenuItems(item.getSubMenu(), color);
            }
        }
    }
}

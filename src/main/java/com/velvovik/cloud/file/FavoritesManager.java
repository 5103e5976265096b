package com.velvovik.cloud.file;

import android.content.Context;

import com.velvovik.cloud.R;

import java.util.ArrayList;

/**
 * The six favorites colours. All four lists share one order (red, orange, yellow, green, blue,
 * purple), so an index found in one list picks the matching entry in the others.
 */
public class FavoritesManager {

    /**
     * Colour values as the server stores them in a favorite's "color" field.
     */
    public static ArrayList<String> getColorHexStrList(Context context) {
        ArrayList<String> list = new ArrayList<>();
        list.add(context.getString(R.string.fav_color_red));
        list.add(context.getString(R.string.fav_color_orange));
        list.add(context.getString(R.string.fav_color_yellow));
        list.add(context.getString(R.string.fav_color_green));
        list.add(context.getString(R.string.fav_color_blue));
        list.add(context.getString(R.string.fav_color_purple));
        return list;
    }

    /**
     * Colour names shown to the user.
     */
    public static ArrayList<String> getColorNameList(Context context) {
        ArrayList<String> list = new ArrayList<>();
        list.add(context.getString(R.string.fav_color_name_red));
        list.add(context.getString(R.string.fav_color_name_orange));
        list.add(context.getString(R.string.fav_color_name_yellow));
        list.add(context.getString(R.string.fav_color_name_green));
        list.add(context.getString(R.string.fav_color_name_blue));
        list.add(context.getString(R.string.fav_color_name_purple));
        return list;
    }

    public static ArrayList<Integer> getFavoritesNormalDrawableList() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(R.drawable.circle_red);
        list.add(R.drawable.circle_orange);
        list.add(R.drawable.circle_yellow);
        list.add(R.drawable.circle_green);
        list.add(R.drawable.circle_blue);
        list.add(R.drawable.circle_purple);
        return list;
    }

    /**
     * Icons for a favorite that already holds the file.
     */
    public static ArrayList<Integer> getFavoritesSelectedDrawableList() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(R.drawable.circle_red_selected);
        list.add(R.drawable.circle_orange_selected);
        list.add(R.drawable.circle_yellow_selected);
        list.add(R.drawable.circle_green_selected);
        list.add(R.drawable.circle_blue_selected);
        list.add(R.drawable.circle_purple_selected);
        return list;
    }
}

package com.velvovik.library.data;

import android.os.Parcelable;

/**
 * Data that can be picked in a selector list. It is parcelable so a selection can be passed
 * between screens in an Intent.
 */
public interface Selectable extends Parcelable {

    boolean isSelected();

    void setSelected(boolean selected);
}

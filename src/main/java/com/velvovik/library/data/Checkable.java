package com.velvovik.library.data;

/**
 * Data whose check state is shown in a list.
 */
public interface Checkable {

    boolean isChecked();

    void setChecked(boolean checked);
}

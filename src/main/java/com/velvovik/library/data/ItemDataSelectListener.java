package com.velvovik.library.data;

/**
 * Row events of selectable lists: a click on the row, or a change of its check box.
 */
public interface ItemDataSelectListener {

    void onItemClick(int position);

    void onCheckOnSelected(boolean isSelected, int position);
}

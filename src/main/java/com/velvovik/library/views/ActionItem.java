package com.velvovik.library.views;

/**
 * One entry of a QuickAction menu: an action id, its label and the layout its view is inflated
 * from (a TextView, or a layout holding one, that shows the title).
 */
public class ActionItem {

    private final int mActionId;
    private final String mTitle;
    private final int mLayoutId;

    public ActionItem(int actionId, String title, int layoutId) {
        mActionId = actionId;
        mTitle = title;
        mLayoutId = layoutId;
    }

    public int getActionId() {
        return mActionId;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getLayoutId() {
        return mLayoutId;
    }
}

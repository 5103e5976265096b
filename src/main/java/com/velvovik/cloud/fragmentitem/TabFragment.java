package com.velvovik.cloud.fragmentitem;

import com.velvovik.library.fragment.BaseFragment;

public abstract class TabFragment extends BaseFragment {

    /**
     * Makes the next bindView reload user data.
     */
    public void reSetBindedState() {
        waterMarkShown = false;
    }

    public abstract void bindView();

    public abstract void refreshView();

    public abstract void reBindView();

}

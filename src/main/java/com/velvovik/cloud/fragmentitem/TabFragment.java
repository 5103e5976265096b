/*
 * Abstract tab page base that declares bindView, refreshView and reBindView; reSetBindedState
 * clears the inherited waterMarkShown and three load flags.
 */
package com.velvovik.cloud.fragmentitem;

import com.velvovik.library.fragment.BaseFragment;

public abstract class TabFragment extends BaseFragment {
    protected boolean dataLoaded;
    protected boolean isViewBound;
    protected boolean isDataLoaded;

    public void reSetBindedState() {
        waterMarkShown = false;
        dataLoaded = false;
        isViewBound = false;
        isDataLoaded = false;
    }

    public abstract void bindView();

    public abstract void refreshView();

    public abstract void reBindView();

}

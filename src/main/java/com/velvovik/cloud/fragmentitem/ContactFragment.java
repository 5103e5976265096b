/*
 * Hosts the contact tabs in a ViewPager with a text tab indicator and hands the mode and
 * enterprise id from its arguments to each page through TabPageContactAdapter. Pages are found by
 * the "android:switcher:<pager id>:<position>" tag that FragmentPagerAdapter gives them and are
 * cast to TabFragment. Selecting a page calls its bindView, and refreshView refreshes the current
 * page while resetting the binding state of the others. Activity results are passed on to every
 * page found.
 */
package com.velvovik.cloud.fragmentitem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvovik.cloud.R;
import com.velvovik.cloud.adapter.CustomViewPager;
import com.velvovik.cloud.adapter.TabPageContactAdapter;
import com.velvovik.library.util.DebugFlag;
import com.viewpagerindicator.TabPageTextIndicator;

public class ContactFragment extends TabFragment implements ViewPager.OnPageChangeListener {

    private int checkMode = 0;
    private CustomViewPager mContactPager;
    private int mEntId = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The themed wrapper and the cloned inflater make the tab indicator in the layout pick up
        // the StyledIndicators style.
        Context context = new ContextThemeWrapper(getActivity(), R.style.StyledIndicators);
        Bundle data = getArguments();//获得从activity中传递过来的值
        if (data != null) {
            checkMode = data.getInt("check_mode", 0);
            mEntId = data.getInt("ent_id", -1);
        }
        // The options menu is offered only in browsing mode 0.
        setHasOptionsMenu(checkMode == 0);
        LayoutInflater localInflater = inflater.cloneInContext(context);
        View view = localInflater.inflate(R.layout.contact_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View fragmentView) {
        String[] paths = getResources().getStringArray(R.array.contact_page_tab_items);
        TabPageContactAdapter pageAdapter = new TabPageContactAdapter(getChildFragmentManager(), paths, checkMode, mEntId);
        mContactPager = (CustomViewPager) fragmentView.findViewById(R.id.pager);
        mContactPager.setAdapter(pageAdapter);
        // Keeps up to three pages on each side alive, so pages keep their loaded data and can
        // still be found by tag when off screen.
        mContactPager.setOffscreenPageLimit(3);
        TabPageTextIndicator indicator = (TabPageTextIndicator) fragmentView.findViewById(R.id.indicator_top_text);
        indicator.setViewPager(mContactPager);
        indicator.setOnPageChangeListener(this);
    }

    public Fragment getCurrentFragment(int currentPosition) {
        // Returns null, after logging, when the page at that position has not been created yet.
        String mFragmentTag = "android:switcher:" + R.id.pager + ":" + currentPosition;
        Fragment fragmentCurrent = getChildFragmentManager().findFragmentByTag(mFragmentTag);
        if (fragmentCurrent != null) {
            return fragmentCurrent;
        } else {
            DebugFlag.logBugTracer(ContactFragment.class.getSimpleName() + "getCurrentFragment instance get null,page index" + currentPosition);
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public int getPageIndex() {
        return mContactPager.getCurrentItem();
    }

    @Override
    public void bindView() {

    }

    @Override
    public void refreshView() {
        if (mContactPager != null) {
            int currentIndex = mContactPager.getCurrentItem();
            //刷新重置绑定
            for (int i = 0, j = mContactPager.getChildCount(); i < j; i++) {
                String mFragmentTag = "android:switcher:" + R.id.pager + ":" + i;
                Fragment fragment = getChildFragmentManager().findFragmentByTag(mFragmentTag);
                if (fragment != null) {
                    if (i == currentIndex) {
                        ((TabFragment) fragment).refreshView();
                    } else {
                        ((TabFragment) fragment).reSetBindedState();
                    }
                }
            }
        }
    }

    @Override
    public void reBindView() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every page found gets the result and checks the request code itself, so the page that
        // started the request can handle it.
        for (int i = 0, j = mContactPager.getChildCount(); i < j; i++) {
            String mFragmentTag = "android:switcher:" + R.id.pager + ":" + i;
            Fragment fragment = getChildFragmentManager().findFragmentByTag(mFragmentTag);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page callbacks can arrive before the view exists, so this guards against a missing
        // pager.
        if (mContactPager == null) {
            return;
        }
        String mFragmentTag = "android:switcher:" + R.id.pager + ":" + position;
        Fragment fragment = getChildFragmentManager().findFragmentByTag(mFragmentTag);
        // Pages load lazily: ContactCompanyFragment, for example, starts its first fetch the first
        // time its bindView runs.
        if (fragment != null) {
            ((TabFragment) fragment).bindView();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}

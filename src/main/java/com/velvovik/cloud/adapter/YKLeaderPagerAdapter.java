/*
 * Supplies the four introductory pages to a view pager, building a new fragment for each position
 * the pager asks for.
 */
package com.velvovik.cloud.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velvovik.cloud.fragmentitem.AppLeaderFirstFragment;
import com.velvovik.cloud.fragmentitem.AppLeaderFourthFragment;
import com.velvovik.cloud.fragmentitem.AppLeaderSecondFragment;
import com.velvovik.cloud.fragmentitem.AppLeaderThirdFragment;

/**
 * Pager for the four leader pages shown on first start, in order first to fourth. Every page is an
 * AnimationFragment.
 */
public class YKLeaderPagerAdapter extends FragmentPagerAdapter {

    /**
     * getCount reports this value, so the pager only asks for positions 0 through 3.
     */
    private static final int PAGE_COUNT = 4;

    public YKLeaderPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new AppLeaderFirstFragment();
            case 1:
                return new AppLeaderSecondFragment();
            case 2:
                return new AppLeaderThirdFragment();
            // Position 3 lands here, as does any position outside 0 to 2, so the pager never
            // receives null.
            default:
                return new AppLeaderFourthFragment();
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}

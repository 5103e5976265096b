/*
 * Supplies the pages of the main tab pager and, through IconPagerAdapter, an icon resource for
 * each tab to a view pager indicator. Titles and icons are parallel arrays indexed by position.
 * The count comes from the titles, so the icon array must be at least as long.
 */
package com.velvovik.cloud.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velvovik.cloud.fragmentitem.DialogFragment;
import com.velvovik.cloud.fragmentitem.EntContactFragment;
import com.velvovik.cloud.fragmentitem.LibraryFragment;
import com.velvovik.cloud.fragmentitem.SettingFragment;
import com.viewpagerindicator.IconPagerAdapter;

public class TabPageIndicatorAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	private String[] mPageTitles;
	private int[] mPageIcons;

	public TabPageIndicatorAdapter(FragmentManager fm, String[] pageTitles, int[] pageIcons) {
		super(fm);
		mPageTitles = pageTitles;
		mPageIcons = pageIcons;
	}

	@Override
	public int getCount() {
		return mPageTitles.length;
	}

	@Override
	public int getIconResId(int index) {
		return mPageIcons[index];
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mPageTitles[position];
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		// Positions 0 to 3 map to fixed fragment types that get no arguments. Any other position
		// yields an empty Fragment.
		switch (position) {

		case 0:
			fragment = new DialogFragment();
			break;

		case 1:
			fragment = new LibraryFragment();
			break;

		case 2:
        fragment = new EntContactFragment();
		break;

		case 3:
			fragment = new SettingFragment();
			break;

		default:
			fragment = new Fragment();
		}
		return fragment;
	}
}

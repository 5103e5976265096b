/*
 * Supplies the pages of a contact tab pager. Page count and titles come from the title array given
 * to the constructor. getItem builds a fragment for each position and gives each of the first
 * three the same check mode and entId through bindData before returning it.
 */
package com.velvovik.cloud.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velvovik.cloud.fragmentitem.ContactCommonFragment;
import com.velvovik.cloud.fragmentitem.ContactCompanyFragment;
import com.velvovik.cloud.fragmentitem.ContactLibraryMemberFragment;

public class TabPageContactAdapter extends FragmentPagerAdapter {

	private String[] mTitles;
	private int checkMode = 0;
	private int mEntId;

	public TabPageContactAdapter(FragmentManager fm, String[] pageTitles,  int checkMode,  int entId) {
		super(fm);
		mTitles = pageTitles;
        this.checkMode = checkMode;
        mEntId = entId;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		// A new fragment is made on each call, and FragmentPagerAdapter calls this only when it
		// has no cached fragment for the position. Positions past 2 get an empty Fragment, so a
		// longer title array shows blank pages.
		switch (position) {
		case 0:
			fragment = new ContactCommonFragment();
            ((ContactCommonFragment)fragment).bindData(checkMode,mEntId);
			break;
		case 1:
			fragment = new ContactCompanyFragment();
            ((ContactCompanyFragment)fragment).bindData(checkMode,mEntId);
			break;
		case 2:
			fragment = new ContactLibraryMemberFragment();
            ((ContactLibraryMemberFragment)fragment).bindData(checkMode,mEntId);
			break;
		default:
			fragment = new Fragment();
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return mTitles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles[position];
	}
}

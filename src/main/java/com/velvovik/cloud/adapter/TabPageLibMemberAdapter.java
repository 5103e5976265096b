/*
 * Supplies a two-page pager: page 0 holds a MemberFragment and page 1 a DepartmentFragment. Both
 * are bound to the entId and mount id read from the CompareMount given to the constructor. Titles
 * and page count come from the title array.
 */
package com.velvovik.cloud.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.fragmentitem.DepartmentFragment;
import com.velvovik.cloud.fragmentitem.MemberFragment;

public class TabPageLibMemberAdapter extends FragmentPagerAdapter {

	private String[] mPageTitles;
	private CompareMount mMount;

	public TabPageLibMemberAdapter(FragmentManager fm, String[] pageTitles, CompareMount adapter) {
		super(fm);
		mPageTitles = pageTitles;
		mMount = adapter;
	}

	@Override
	public int getCount() {
		return mPageTitles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mPageTitles[position];
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		switch (position) {

		case 0:
			fragment = new MemberFragment();
			((MemberFragment)fragment).bindData(mMount.getEntId(),mMount.getMountId(),0);
			break;
		case 1:
			fragment = new DepartmentFragment();
			((DepartmentFragment)fragment).bindData(mMount.getEntId(),mMount.getMountId());
			break;

		default:
			fragment = new Fragment();
		}
		return fragment;
	}

}

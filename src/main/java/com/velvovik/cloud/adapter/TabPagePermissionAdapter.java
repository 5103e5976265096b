/*
 * Supplies the two pages of a permission pager, members first and then departments. Every page
 * gets the same FileData as a Parcelable argument under the key "filedata". Titles and count come
 * from the title array.
 */
package com.velvovik.cloud.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.fragmentitem.PermissionDepartmentFragment;
import com.velvovik.cloud.fragmentitem.PermissionMemberFragment;

public class TabPagePermissionAdapter extends FragmentPagerAdapter {

    private String[] mPageTitles;
    private FileData mFileData;

    public TabPagePermissionAdapter(FragmentManager fm, String[] pageTitles,FileData fileData) {
        super(fm);
        mPageTitles = pageTitles;
        mFileData = fileData;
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
            fragment = new PermissionMemberFragment();
            break;
        case 1:
            fragment = new PermissionDepartmentFragment();
            break;

        default:
            fragment = new Fragment();
            break;
        }

        // The arguments are attached after the switch, so every page, including the empty default
        // Fragment, gets the FileData. setArguments must run before a fragment is attached, and
        // that holds because each fragment here is brand new.
        Bundle bundle = new Bundle();
        bundle.putParcelable("filedata", mFileData);
        fragment.setArguments(bundle);

        return fragment;
    }

}

/*
 * Hosts a tabbed pager for choosing members or groups for the FileData passed in the intent, with
 * a shared search field in the action bar. The title and search hint follow the current page: the
 * title is re-bound when scrolling changes state, and the menu is rebuilt so the hint switches.
 * Search text goes to the current fragment if it implements SearchAble. While search is open the
 * tab strip is hidden and swiping is off, so the query stays tied to one page.
 */
package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;

import com.velvovik.cloud.R;
import com.velvovik.cloud.adapter.CustomViewPager;
import com.velvovik.cloud.adapter.TabPagePermissionAdapter;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.fragmentitem.TabFragment;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.fragment.SearchAble;
import com.viewpagerindicator.TabPageTextIndicator;

public class PermissionSelectActivity extends BaseActionBarActivity implements ViewPager.OnPageChangeListener, SearchView.OnQueryTextListener {

    private CustomViewPager mTitlePager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both calls come before super.onCreate so the action-bar mode and indicator theme are in
        // place when the base activity and layout are created.
        enableSpecialActionBar();
        setTheme(R.style.StyledIndicators);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permission_member_select);
        bindView();
    }

    private void bindView(){
        // The file's data is handed to the adapter so each page's fragment can work with that
        // file.
        FileData fileData = getIntent().getParcelableExtra("filedata");
        String[] pageTitles = getResources().getStringArray(R.array.member_page_tab_items);
        TabPagePermissionAdapter fragmentAdapter = new TabPagePermissionAdapter(getSupportFragmentManager(), pageTitles, fileData);
        mTitlePager = (CustomViewPager) findViewById(R.id.pager);
        mTitlePager.setAdapter(fragmentAdapter);
        // Keeps two pages on each side alive, so switching tabs does not recreate their fragments.
        mTitlePager.setOffscreenPageLimit(2);
        final TabPageTextIndicator mIndicator = (TabPageTextIndicator) findViewById(R.id.indicator_top_text);
        mIndicator.setViewPager(mTitlePager);
        // Page events are received through the indicator, which was attached to the pager just
        // above.
        mIndicator.setOnPageChangeListener(this);
        restoreTitle();
    }

    private void restoreTitle(){
        if(mTitlePager != null){
            int pageIndex = mTitlePager.getCurrentItem();
            bindTitle(pageIndex);
        }
    }

    private void bindTitle(int pageIndex){
        // Zero stands for no title; e.g. page 1 gives the group title, and any index other than 0
        // or 1 leaves the current title unchanged.
        int titleResId = 0;
        switch (pageIndex){
            case 0:
                titleResId = R.string.file_member_select_title;
                break;
            case 1:
                titleResId = R.string.file_group_select_title;
                break;
        }
        if(titleResId == 0){
            return;
        }
        setTitle(titleResId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_permission_member_select, menu);
        int pageIndex = getPageIndex();
        // Page 0 gets the member hint; every other page gets the group hint.
        int hintResId = (pageIndex==0)? R.string.yk_library_search_members_hint:R.string.yk_library_search_groups_hint;
        setupSearchView(menu.findItem(R.id.btn_permission_member_select_search),menu, getString(hintResId), this, null);
        return super.onCreateOptionsMenu(menu);
    }

    private int getPageIndex(){
        int pageIndex = 0;
        if(mTitlePager != null){
            pageIndex = mTitlePager.getCurrentItem();
        }
        return pageIndex;
    }

    @Override
    public void onPageSelected(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int status) {
        restoreTitle();

        if(null == mTitlePager){
            return;
        }

        // Each scroll-state change rebinds the current page's fragment and rebuilds the menu so
        // onCreateOptionsMenu picks the hint for that page; the cast assumes the fragment is a
        // TabFragment.
        Fragment fragment = getCurrentFragment(mTitlePager.getCurrentItem());
        if(fragment != null){
            ((TabFragment)fragment).bindView();
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    protected void setSearchVisible(boolean searchVisible) {
        // Hiding the tabs and locking swiping while search is open keeps the query on the page
        // that receives it; closing search calls closeSearch on that page.
        findViewById(R.id.indicator_top_text).setVisibility(searchVisible? View.GONE:View.VISIBLE);
        mTitlePager.setHorizontalScrollEnable(!searchVisible);
        if(!searchVisible){
            Fragment fragment = getCurrentFragment(mTitlePager.getCurrentItem());
            if(fragment != null && fragment instanceof SearchAble){
                ((SearchAble)fragment).closeSearch();
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit is not handled separately, since the text is already passed on as it changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each text change is passed to the current page; returning false lets the SearchView
        // carry on with its default handling.
        Fragment fragment = getCurrentFragment(mTitlePager.getCurrentItem());
        if(fragment != null && fragment instanceof SearchAble){
            ((SearchAble)fragment).onSearch(newText);
        }
        return false;
    }

}

/*
 * Hosts a pager of library members and departments for one mount, whose data is loaded from the
 * mount database when the screen is created. The tab strip and swiping are turned on only when the
 * mount has a nonzero enterprise id. Changing page retitles the screen, rebinds the selected
 * fragment and rebuilds the options menu, and search text typed in the action bar is passed to the
 * shown page if it implements SearchAble. Permission-guarded broadcasts let other screens ask this
 * one to reload its members or the mount's data. The refreshLibSetting flag, together with flags
 * held by the two fragments, decides whether finishing sends a library-setting refresh broadcast.
 */
package com.velvovik.cloud.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.velvovik.cloud.R;
import com.velvovik.cloud.adapter.CustomViewPager;
import com.velvovik.cloud.adapter.TabPageLibMemberAdapter;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.fragmentitem.DepartmentFragment;
import com.velvovik.cloud.fragmentitem.MemberFragment;
import com.velvovik.cloud.fragmentitem.TabFragment;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.net.UIConstant;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.fragment.SearchAble;
import com.velvovik.library.util.UtilDialog;
import com.viewpagerindicator.TabPageTextIndicator;

import java.util.ArrayList;

public class LibMemberActivity extends BaseActionBarActivity implements ViewPager.OnPageChangeListener,SearchView.OnQueryTextListener{
    /**
     * Extra read in onNewIntent that names the page to refresh: 0 for members, 1 for departments.
     * When the extra is absent it reads as -1 and nothing is refreshed.
     */
    public static final String REFRESH_VIEW_INDEX = "refresh_view";

    private CustomViewPager mTitlePager;
    /**
     * Taken from mCompareMount and replaced whenever the mount is reloaded, so canManageLibrary
     * follows the latest data.
     */
    private PropertyData mLibPermissions;

    /**
     * Pending library-info request, kept so onDestroy can cancel it.
     */
    private AsyncTask mLibInfoTask;
    private BroadcastReceiver mNetReceiver;

    private int mMountId;
    /**
     * Launch code from "extra_init_lib", 0 when missing. The value 1777 opens member selection at
     * start and also makes page refreshes in onNewIntent fetch library info.
     */
    private int mInitLibCode;
    /**
     * Set when members or groups changed while this screen was open, and read in finish.
     */
    private boolean refreshLibSetting;
    private CompareMount mCompareMount;

    /**
     * The receiver registered here answers this action by rebinding only the members page. Because
     * the broadcast carries a permission, only receivers that hold it get it.
     */
    public static void notifyRefreshLibraryMembers(Context context){
        Intent intent = new Intent(UIConstant.ACTION_REFRESH_LIBRARY_MEMBERS);
        context.sendBroadcast(intent, "broadcast.permission.yunku3");
    }

    /**
     * The receiver here acts only when mount_id matches its own mount; it then reloads the mount
     * data and both pages.
     */
    public static void notifyRefreshLibMemberOrGroup(int mountId,Context context){
        Intent intent = new Intent(UIConstant.ACTION_REFRESH_LIBRARY_MEMBERS_OR_GROUPS);
        intent.putExtra("mount_id",mountId);
        context.sendBroadcast(intent, "broadcast.permission.yunku3");
    }

    /**
     * Sent from finish; this activity does not register for this action itself.
     */
    public static void notifyLibSetting(Context context){
        Intent intent = new Intent(UIConstant.ACTION_REFRESH_LIBRARY_SETTING);
        context.sendBroadcast(intent, "broadcast.permission.yunku3");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the indicator styles apply
        // to the inflated views.
        setTheme(R.style.StyledIndicators);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_lib);

        mMountId = getIntent().getIntExtra("mount_id", 0);
        mInitLibCode = getIntent().getIntExtra("extra_init_lib",0);
        mCompareMount = new CompareMount();
        // getMount fills the passed CompareMount; a missing mount_id reads as 0. This must run
        // before bindView, because the adapter and the visibility checks read the enterprise id
        // from it.
        MountDataBaseManager.getInstance().getMount(mMountId, mCompareMount);

        mLibPermissions = mCompareMount.getPropertyData();

        bindView();
        // Registered after bindView because the receiver uses mTitlePager.
        registerScreenReceiver();

        // Opened to add members right away
        if(mInitLibCode == 1777){
            Intent intent = new Intent(this,MemberSelectActivity.class);
            intent.putExtra("mount_id",mMountId);
            intent.putExtra("extra_init_lib", 1777);
            intent.putExtra("check_mode", 1);
            startActivity(intent);
        }

        // Rebuilds the menu so the add item reflects the permissions loaded above.
        supportInvalidateOptionsMenu();
    }

    private void bindView(){
        TabPageLibMemberAdapter titleAdapter = new TabPageLibMemberAdapter(getSupportFragmentManager(),
                getResources().getStringArray(R.array.member_page_tab_items),mCompareMount);

        mTitlePager = (CustomViewPager) findViewById(R.id.pager);
        mTitlePager.setAdapter(titleAdapter);
        // Keeps pages up to two away from the current one alive, so switching tabs does not
        // destroy the other fragment.
        mTitlePager.setOffscreenPageLimit(2);

        TabPageTextIndicator indicator = (TabPageTextIndicator) findViewById(R.id.indicator_top_text);
        indicator.setViewPager(mTitlePager);
        indicator.setOnPageChangeListener(this);

        // With an enterprise id of 0 the tab strip is hidden and swiping is off, so the user stays
        // on the first page.
        findViewById(R.id.indicator_top_text).setVisibility(mCompareMount.getEntId() == 0 ? View.GONE : View.VISIBLE);
        mTitlePager.setHorizontalScrollEnable(mCompareMount.getEntId() > 0);

        restoreTitle();
    }

    @Override
    protected void setSearchVisible(boolean visible) {
        // For mounts with an enterprise id, the tabs are hidden and swiping is locked while search
        // is open, then restored on close. With an id of 0 the strip stays hidden either way.
        if(mCompareMount.getEntId() > 0){
            findViewById(R.id.indicator_top_text).setVisibility(visible?View.GONE:View.VISIBLE);
            mTitlePager.setHorizontalScrollEnable(!visible);
        }

        // On close, the shown page is told to drop its search state.
        if(!visible){
            Fragment fragment = getCurrentFragment(mTitlePager.getCurrentItem());

            if(fragment!=null&&fragment instanceof SearchAble){
                SearchAble itemFragment = (SearchAble)fragment;
                itemFragment.closeSearch();
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
        // The title is set before the pager null check, so it changes even if the pager is not yet
        // bound.
        bindTitle(i);

        if(mTitlePager == null){
            return;
        }

        // The shown page is rebound and the menu rebuilt, so the search hint follows the page.
        Fragment fragment = getCurrentFragment(mTitlePager.getCurrentItem());

        if(fragment != null){
            TabFragment itemFragment = (TabFragment)fragment;
            itemFragment.bindView();
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {}

    private void bindTitle(int pageIndex){
        int resid;

        // Only pages 0 and 1 have titles; any other index returns and leaves the title as it was.
        switch (pageIndex){
            case 0:
                resid = R.string.lib_member;
                break;
            case 1:
                resid = R.string.lib_department;
                break;
            default: return;
        }

        setTitle(resid);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lib_member, menu);

        // The hint depends on the page: page 0 searches members and any other page searches
        // groups.
        setupSearchView(
                menu.findItem(R.id.btn_lib_member_search),
                menu,
                getString(getPageIndex() == 0 ? R.string.yk_library_search_members_hint : R.string.yk_library_search_groups_hint),
                this,
                new SearchViewChangeListener(){

                    @Override
                    public void setUp() {
                        // The add item shows only when the enterprise id is nonzero and the
                        // permissions report isEntOrg. It is checked again in setVisible when
                        // search closes.
                        menu.findItem(R.id.btn_lib_member_add).setVisible(mCompareMount.getEntId() > 0 && canManageLibrary());
                    }

                    @Override
                    public void setVisible(boolean visible) {
                        if(!visible){
                            menu.findItem(R.id.btn_lib_member_add).setVisible(mCompareMount.getEntId() > 0 && canManageLibrary());
                        }
                    }
                }
        );

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Falls back to page 0 when the menu is built before the pager exists.
     */
    private int getPageIndex(){
        int index;

        if(mTitlePager != null){
            index = mTitlePager.getCurrentItem();
        }else{
            index = 0;
        }

        return index;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.btn_menu_add_department:{
                // The department page's current groups are sent as "exist_groups" along with the
                // enterprise and org ids.
                ArrayList<GroupData> groupList = ((DepartmentFragment)getCurrentFragment(1)).getCurrentGroupList();
                Intent intent = new Intent(LibMemberActivity.this,DepartmentSelectActivity.class);
                intent.putExtra("ent_id",mCompareMount.getEntId());
                intent.putExtra("org_id",mCompareMount.getOrgId());
                intent.putExtra("exist_groups", groupList);
                intent.putExtra("check_mode",14);
                startActivity(intent);
            }break;

            case R.id.btn_menu_add_member:{
                // The member page's current list is sent as "member_in_dialog" with the same check
                // mode used at launch.
                ArrayList<MemberData> memberArrayList = ((MemberFragment)getCurrentFragment(0)).getCurrentMemberList();
                Intent intent = new Intent(LibMemberActivity.this,MemberSelectActivity.class);
                intent.putExtra("mount_id", mMountId);
                intent.putExtra("member_in_dialog",memberArrayList);
                intent.putExtra("check_mode",1);
                startActivity(intent);
            }break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        int refreshViewIndex = intent.getIntExtra(REFRESH_VIEW_INDEX, -1);

        // Only page 0 or 1 gets refreshed, and with the 1777 launch code the library info is also
        // refetched.
        if (refreshViewIndex != -1) {
            Fragment fragment = getCurrentFragment(refreshViewIndex);

            switch (refreshViewIndex) {
                case 0:
                    ((MemberFragment)fragment).reBindView();
                    if(mInitLibCode == 1777){
                        refreshLibInfo();
                    }
                    break;
                case 1:
                    ((DepartmentFragment)fragment).refreshView();
                    if(mInitLibCode == 1777){
                        refreshLibInfo();
                    }
                    break;
            }

            // The flag is set for any index other than -1, even one with no matching case.
            refreshLibSetting = true;
        }
    }

    private boolean canManageLibrary(){
        return mLibPermissions.isEntOrg();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // cancel(true) also lets the running task be interrupted, so no result arrives after the
        // activity is gone.
        if(mLibInfoTask != null)
            mLibInfoTask.cancel(true);

        unregisterScreenReceiver();
    }

    @Override
    public void finish() {
        // The setting broadcast is sent if this activity or either page fragment recorded a
        // change.
        if(refreshLibSetting
                ||((MemberFragment)getCurrentFragment(0)).isRefreshLibSetting()
                ||((DepartmentFragment)getCurrentFragment(1)).isRefreshLibSetting()){
            notifyLibSetting(this);
        }

        super.finish();
    }

    private void refreshLibInfo(){
        // Checks run in order: network failure, then request code, then null data, then the server
        // status. Only a result passing all four is stored.
        mLibInfoTask = YKHttpEngine.getInstance().getLibInfo(mMountId, 0, new HttpEngine.DataListener() {
            @Override
            public void onReceivedData(int requestCode, Object returnData, int failType) {
                if(failType == 1){
                    UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
                    return;
                }

                // Responses with any other request code are ignored without a toast.
                if(requestCode != 164){
                    return;
                }

                if(returnData == null){
                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                    return;
                }

                CompareMount compareMount = (CompareMount)returnData;
                if(!compareMount.isOK()){
                    UtilDialog.showNormalToast(compareMount.getErrorMsg());
                    return;
                }

                // Only the database is updated; mCompareMount and the views are not changed here.
                MountDataBaseManager.getInstance().addMountData(compareMount);
            }
        });
    }

    private void registerScreenReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(UIConstant.ACTION_REFRESH_LIBRARY_MEMBERS);
        myIntentFilter.addAction(UIConstant.ACTION_REFRESH_LIBRARY_MEMBERS_OR_GROUPS);

        mNetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(UIConstant.ACTION_REFRESH_LIBRARY_MEMBERS_OR_GROUPS)) {
                    int mountId = intent.getIntExtra("mount_id",0);

                    // Broadcasts for other mounts are ignored; a missing extra reads as 0.
                    if(mountId != mMountId){
                        return;
                    }

                    refreshLibSetting = true;
                    // Mount data is reloaded first so the menu rebuilt below checks the new
                    // permissions.
                    onRefreshMountData(mMountId);

                    int index = mTitlePager.getCurrentItem();
                    // Both pages are rebound, skipping any fragment not yet created.
                    for (int i = 0; i < 2;i++){
                        Fragment libFragment = getCurrentFragment(i);
                        if(libFragment != null){
                            ((TabFragment)libFragment).reBindView();
                        }
                    }

                    supportInvalidateOptionsMenu();
                } else if(intent.getAction().equals(UIConstant.ACTION_REFRESH_LIBRARY_MEMBERS)){
                    Fragment fragment = getCurrentFragment(0);
                    if(fragment != null){
                        ((MemberFragment)fragment).reBindView();
                    }
                }
            }
        };
        // Only broadcasts from senders holding the permission are delivered; a null handler runs
        // onReceive on the main thread.
        registerReceiver(mNetReceiver, myIntentFilter, "broadcast.permission.yunku3", null);
    }

    private void unregisterScreenReceiver() {
        // The null check makes a second call harmless, since the field is cleared after
        // unregistering.
        if(mNetReceiver != null){
            unregisterReceiver(mNetReceiver);
            mNetReceiver = null;
        }
    }

    private void onRefreshMountData(int mountId){
        // Unlike onCreate, this takes the object returned by the database, replacing the one built
        // at start.
        mCompareMount = MountDataBaseManager.getInstance().getMountByMountId(mountId);
        mLibPermissions = mCompareMount.getPropertyData();
    }

    private void restoreTitle(){
        if(mTitlePager != null){
            bindTitle(mTitlePager.getCurrentItem());
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the search view's default handling; filtering happens
        // as text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Each change is passed to the shown page at once, so results follow the text as it is
        // typed.
        Fragment fragment = getCurrentFragment(mTitlePager.getCurrentItem());
        if(fragment != null && fragment instanceof SearchAble){
            SearchAble itemFragment = (SearchAble)fragment;
            itemFragment.onSearch(s);
        }
        return false;
    }
}

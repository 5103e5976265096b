/*
 * Hosts the app's main screen, a four-page pager (messages, library, contacts, settings), and
 * coordinates the services, broadcasts and popups around it. onCreate shows a progress layout,
 * starts the download and compare services and registers a receiver. The real UI is built later,
 * when an authentication-complete broadcast or a MSG_START_TO_LOAD message calls startLoadData.
 * From then on, broadcasts and the main-thread handler route refresh requests to page fragments,
 * which are found by their pager tag. Title-bar taps open favorite or enterprise popups, whose
 * clicks share one listener keyed by popup type.
 */
package com.velvovik.cloud.activitys;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.adapter.CustomViewPager;
import com.velvovik.cloud.adapter.TabPageIndicatorAdapter;
import com.velvovik.cloud.broadcast.NetReceiver;
import com.velvovik.cloud.callhelper.HandlerCallPopViewHelper;
import com.velvovik.cloud.data.AccountInfoData;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.FavoritesItemData;
import com.velvovik.cloud.data.FavoritesListData;
import com.velvovik.cloud.file.FavoritesManager;
import com.velvovik.cloud.fragmentitem.DialogFragment;
import com.velvovik.cloud.fragmentitem.EntContactFragment;
import com.velvovik.cloud.fragmentitem.LibraryFragment;
import com.velvovik.cloud.fragmentitem.SettingFragment;
import com.velvovik.cloud.fragmentitem.TabFragment;
import com.velvovik.cloud.net.ChatDataBaseManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.net.UIConstant;
import com.velvovik.cloud.notification.NotifyManager;
import com.velvovik.cloud.services.CompareService;
import com.velvovik.cloud.services.DownloadService;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.cloud.websocket.YKSocketIOManager;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.mypopwindow.TitlePopup;
import com.velvovik.library.mypopwindow.TopActionItem;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;
import com.viewpagerindicator.TabPageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MainViewActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = "MainViewActivity";

    /**
     * Set in onStart and cleared in onDestroy, so getInstance returns null before the first start
     * and after destruction.
     */
    private static MainViewActivity mInstance;

    public static final int MSG_EXIT = 0;
    public static final int MSG_START_TO_LOAD = 1;
    public static final int MSG_REFRESH_NEWS_STAT = 5;

    private TitlePopup mTitlePopup;
    private PopupWindow mCoverPop;

    private NetReceiver mNetReceiver;
    /**
     * True during the two-second window after a first back press; exit() sets it and the MSG_EXIT
     * message clears it.
     */
    boolean backPressedOnce;

    /**
     * Null until bindView runs, so restoreTitle, setPageIndex and getIndex all check it before
     * use.
     */
    private CustomViewPager mPager;

    private TitlePopup mEntPopup;
    /**
     * Built by showFavorPopup and indexed by popup position in mOnItemClick, so it must stay
     * parallel to the popup's items.
     */
    private ArrayList<FavoritesItemData> allFavItemList;
    /**
     * Kept so onDestroy can cancel an in-flight favorites request.
     */
    private AsyncTask mGetFavoritesTask;

    @Override
    public void onCreate(Bundle arg0) {
        // The theme must be set before super.onCreate inflates anything.
        setTheme(R.style.IconTabStyledIndicators);
        // Passing null instead of the saved state means pager fragments are never restored; they
        // are recreated by bindView once loading starts.
        super.onCreate(null);

        if (!YKConfig.isPad) { // 不是平板,禁止屏幕自动旋转
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        startDownloadService();

        // A placeholder layout stays until startLoadData swaps in activity_main.
        setContentView(R.layout.activity_main_view_progress);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The receiver is registered here and unregistered in onDestroy, so it must exist before
        // the authentication-complete broadcast can trigger startLoadData.
        registerScreenReceiver();
        startCompareService();
    }

    private void startDownloadService(){
        Intent intent = new Intent(this, DownloadService.class);
        // On Android O and later, a service started from the background must be promoted with
        // startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Runs once authentication completes. It replaces the layout, then defers work that needs the
     * new views or a settled UI.
     */
    private void startLoadData(){
        initContactEnt();
        bindView();
        dealWithShare();

        // Posting to the new root view delays the popup helper until after the first layout pass
        // of activity_main.
        findViewById(R.id.drawer_layout).post(new Runnable() {
            @Override
            public void run() {
                HandlerCallPopViewHelper.getInstance().show(MainViewActivity.this);
                HandlerCallPopViewHelper.getInstance().validUserInfo();
            }
        });

        // The 200 ms delay lets the pager settle before a notification tap opens a chat screen
        // over it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleNotifyIntent(getIntent());
            }
        }, 200);

        checkPermission();
    }
    private void initContactEnt(){
        ArrayList<EntData> entList = MountDataBaseManager.getInstance().getAllEnts(false);
        // Defaults the contact enterprise to the first one only when none is saved (stored id 0)
        // and at least one enterprise exists.
        if (YKConfig.getContactEntId(this) == 0 && entList != null && entList.size() > 0){
            YKConfig.saveContactEntId(this, entList.get(0).getEntId());
        }
    }

    private void bindView() {
        // Replaces the progress layout, so the toolbar must be looked up and installed again from
        // the new view tree.
        setContentView(R.layout.activity_main);

        //toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // setTitle writes into this custom view's text view, so any setTitle call before this line
        // would find no custom view.
        getSupportActionBar().setCustomView(R.layout.action_title_layout);
        getSupportActionBar().getCustomView().findViewById(R.id.action_bar_ll).setOnClickListener(this);

        String[] tagArray = getResources().getStringArray(R.array.main_view_page_tab_items);
        // Icon order fixes the page indexes used throughout: 0 messages, 1 library, 2 contacts, 3
        // settings.
        int[] tabIconArray = new int[]{R.drawable.tab_message_selector, R.drawable.tab_lib_selector, R.drawable.tab_contact_selector, R.drawable.tab_setting_selector};
        TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager(),
                tagArray, tabIconArray);

        mPager = (CustomViewPager) findViewById(R.id.pager);
        mPager.setAdapter(adapter);
        // A limit of 4 keeps every page alive, so getCurrentFragment can find any page's fragment
        // by its tag, not just the visible one.
        mPager.setOffscreenPageLimit(4);
        // Swiping is turned off; pages change only through the tab indicator or setPageIndex.
        mPager.setHorizontalScrollEnable(false);

        TabPageIndicator mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        // Selecting the library page is posted until after layout. Without animation it still
        // reports a page selection to this listener, which rebinds the title.
        mPager.post(new Runnable() {
            @Override
            public void run() {
                mPager.setCurrentItem(1, false);
            }
        });
        mIndicator.setOnPageChangeListener(this);
        mIndicator.setWithAnimation(false);

        int unreadCount = ChatDataBaseManager.getInstance().getUnreadCount();
        // Only the messages tab (index 0) shows an unread badge.
        mIndicator.setUnreadCount(0, unreadCount);
        restoreTitle();
        supportInvalidateOptionsMenu();

        //弹出对话框提示修改登录密码
        showEditPasswordTip();
    }

    /**
     * Bound to the main looper, so messages sent from any thread run their UI updates on the UI
     * thread.
     */
    private final Handler mHandler = new MyHandler(this);

    private static class MyHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while delayed messages such as MSG_EXIT
         * are still queued; handleMessage then drops them.
         */
        private final WeakReference<MainViewActivity> mActivity;

        public MyHandler(MainViewActivity activity) {
            super(Looper.getMainLooper());
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final MainViewActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_EXIT:
                    activity.backPressedOnce = false;
                    break;

                case MSG_REFRESH_NEWS_STAT:
                    TabPageIndicator indicator = (TabPageIndicator) activity.findViewById(R.id.indicator);
                    // The progress layout shown before bindView has no indicator, so an early
                    // refresh request is dropped.
                    if (indicator == null)
                        return;
                    int unreadCount = ChatDataBaseManager.getInstance().getUnreadCount();
                    indicator.setUnreadCount(0, unreadCount);
                    break;
                case MSG_START_TO_LOAD:
                    activity.startLoadData();
                    break;
            }
        }
    }

    private boolean isShowFileFavorSwitch(int index) {
        // The drop-down arrow on the library page (index 1) appears only when mounts exist grouped
        // by enterprise and account info has loaded.
        return MountDataBaseManager.getInstance().getMountsGroupByEnt().size() > 0 && YKHttpEngine.getInstance().getAccountInfoData() != null && index == 1;
    }

    private boolean isShowContactEntSwitch(int index) {
        // The enterprise switch arrow appears on the contacts page (index 2) only when there is
        // more than one enterprise to choose from.
        return MountDataBaseManager.getInstance().getAllEnts(false).size() > 1 && index == 2;
    }

    private void showFavorPopup(View view) {
        final View anchor = view;
        LayoutInflater inflater = LayoutInflater.from(MainViewActivity.this);
        View BackgroundView = inflater.inflate(R.layout.cover_page, null);
        // A full-screen cover window is shown behind the menu and dismissed together with it
        // through the dismiss listener below.
        final PopupWindow coverPopup = new PopupWindow(BackgroundView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        coverPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);

        // 创建弹出PopupWindow
        mTitlePopup = new TitlePopup(MainViewActivity.this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
        mTitlePopup.setItemOnClickListener(mOnItemClick);

        //书签
        ArrayList<String> favoritesColorStrList = FavoritesManager.getColorHexStrList(MainViewActivity.this);
        ArrayList<Integer> favoritesDrawableList = FavoritesManager.getFavoritesNormalDrawableList();
        FavoritesListData favoritesListData = YKUtilOffline.getCacheFavorites();
        ArrayList<FavoritesItemData> favoritesItemDataList = new ArrayList<>();
        if (favoritesListData != null) {
            favoritesItemDataList = favoritesListData.getList();
        }

        //最近浏览
        FavoritesItemData mLastVisitFavoritesItemData = new FavoritesItemData();
        mLastVisitFavoritesItemData.setName(getString(R.string.file_last_visit));
        // The negative ids -10 and -1 mark the two built-in entries, so they can't clash with
        // server favorites.
        mLastVisitFavoritesItemData.setId(-10);
        mLastVisitFavoritesItemData.setType(1);
        mLastVisitFavoritesItemData.setColor(getResources().getString(R.string.fav_color_star));
        mLastVisitFavoritesItemData.setImage(R.drawable.ic_file_lastvisit);

        //收藏夹
        FavoritesItemData mStarItemData = new FavoritesItemData();
        mStarItemData.setName(getResources().getString(R.string.star_file));
        mStarItemData.setId(-1);
        mStarItemData.setType(-1);
        mStarItemData.setColor(getResources().getString(R.string.fav_color_star));
        mStarItemData.setImage(R.drawable.ic_my_favorites);

        //弹出窗口对应的数据源(最近浏览和收藏夹先添加)
        ArrayList<Integer> iconList = new ArrayList<>();
        iconList.add(R.drawable.ic_file_lastvisit);
        iconList.add(R.drawable.ic_my_favorites);

        allFavItemList = new ArrayList<>();
        allFavItemList.add(mLastVisitFavoritesItemData);
        allFavItemList.add(mStarItemData);
        if (favoritesItemDataList != null && favoritesItemDataList.size() > 0) {
            allFavItemList.addAll(favoritesItemDataList);
            for (FavoritesItemData favorite : favoritesItemDataList) {
                // A favorite's color is looked up in the color list to pick the matching drawable.
                // For example, a color equal to the third entry picks drawable index 2, and an
                // unknown color (-1) falls back to the first drawable.
                int icon = favoritesColorStrList.indexOf(favorite.getColor());
                iconList.add(icon != -1 ? favoritesDrawableList.get(icon) : favoritesDrawableList.get(0));
            }
        }

        // 给PopupWindow添加Item
        for (int i = 0; i < allFavItemList.size(); i++) {
            mTitlePopup.addAction(new TopActionItem(MainViewActivity.this, allFavItemList.get(i).getName(), iconList.get(i)));
        }

        mTitlePopup.show(anchor);

        // The anchor stays selected while the menu is open, and both the anchor and the cover are
        // reset on dismiss.
        anchor.setSelected(true);
        mTitlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.setSelected(false);
                coverPopup.dismiss();
            }
        });
    }

    /**
     * 展示企业切换菜单
     *
     * @param view
     */
    private void showEntPopup(View view) {
        final View anchor = view;
        LayoutInflater inflater = LayoutInflater.from(MainViewActivity.this);
        View BackgroundView = inflater.inflate(R.layout.cover_page, null);
        final PopupWindow coverPopup = new PopupWindow(BackgroundView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        coverPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);

        // 创建弹出PopupWindow
        mEntPopup = new TitlePopup(MainViewActivity.this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 3);
        mEntPopup.setItemOnClickListener(mOnItemClick);

        ArrayList<EntData> entDataArrayList = MountDataBaseManager.getInstance().getAllEnts(false);
        for (int i = 0; i < entDataArrayList.size(); i++) {
            mEntPopup.addAction(new TopActionItem(MainViewActivity.this, entDataArrayList.get(i).getEntName()));
        }

        mEntPopup.show(anchor);

        anchor.setSelected(true);
        mEntPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.setSelected(false);
                coverPopup.dismiss();
            }

        });
    }

    // 收藏夹和切换企业监听
    private TitlePopup.OnItemOnClickListener mOnItemClick = new TitlePopup.OnItemOnClickListener() {
        @Override
        public void onItemClick(TopActionItem item, int position, int type) {
            if (type == 2) {
                FavoritesItemData favoritesItemData = allFavItemList.get(position);
                Intent intentFileCollect = new Intent(MainViewActivity.this, FileCollectActivity.class);
                intentFileCollect.putExtra("favorites_item", favoritesItemData);
                startActivity(intentFileCollect);
            } else if (type == 3) {
                // Only the item's title carries the enterprise, so its id is recovered by name
                // lookup.
                String entName = String.valueOf(item.mTitle);
                int entId = MountDataBaseManager.getInstance().getEntDataFromEntName(entName);
                YKConfig.saveContactEntId(MainViewActivity.this, entId);
                restoreTitle();
                // The contact page is rebuilt for the newly chosen enterprise; it may not be
                // created yet, hence the null check.
                Fragment object = getCurrentFragment(2);
                if (object != null) {
                    ((EntContactFragment) object).reBindView();
                }
            }
        }

    };

    public static MainViewActivity getInstance() {
        return mInstance;
    }

    private void bindTitle(int index) {
        // Titles follow the page index: the contacts page shows the chosen enterprise, the
        // messages page shows socket status, and other pages show their tab label.
        String title = "";
        if (index == 2) {
            if (YKConfig.getContactEntId(this) > 0) {
                EntData entData = MountDataBaseManager.getInstance().getEntDataFromEntId(YKConfig.getContactEntId(this));
                if (entData != null) {
                    title = entData.getEntName();
                } else {
                    ArrayList<EntData> entList = MountDataBaseManager.getInstance().getAllEnts(false);
                    if (entList.size() > 0) {
                        title = entList.get(0).getEntName();
                    }
                    if (TextUtils.isEmpty(title)) {
                        setTitle(R.string.title_contact);
                        return;
                    }
                }
            } else {
                setTitle(R.string.title_contact);
                return;
            }
        } else if (index == 0) {
            int resId = R.string.title_message;
            // Socket status 0 shows the connecting tip, 1 the data-fetching tip and 2 the
            // disconnected tip; any other value keeps the plain messages title.
            switch (YKSocketIOManager.getInstance().getSocketIOStatus()) {
                case 0:
                    resId = R.string.yk_dialog_title_socket_connect_tip;
                    break;

                case 2:
                    resId = R.string.yk_dialog_title_socket_disconnect_tip;
                    break;

                case 1:
                    resId = R.string.yk_dialog_title_data_obtain_tip;
                    break;
            }
            setTitle(resId);
            return;
        } else {
            String[] tagArray = getResources().getStringArray(R.array.main_view_page_tab_items);
            title = tagArray[index];
        }
        setTitle(title);
    }

    public void refreshUnReadStatus() {
        // Removing a pending refresh first collapses bursts of calls into a single unread-count
        // reload.
        mHandler.removeMessages(MainViewActivity.MSG_REFRESH_NEWS_STAT);
        mHandler.sendEmptyMessage(MainViewActivity.MSG_REFRESH_NEWS_STAT);
    }

    private void restoreTitle() {
        if (mPager == null)
            return;
        int index = mPager.getCurrentItem();
        bindTitle(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        bindTitle(position);
        // Page fragments are looked up by the tag the pager adapter gives them, made of the
        // pager's view id and the page index.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:"
                + R.id.pager + ":" + mPager.getCurrentItem());
        if (fragment != null) {
            if (position == 2) {
                // Before the contacts page rebinds, the socket is reconnected if the network is up
                // and the socket is down.
                if (Util.isNetworkAvailableEx() && !YKSocketIOManager.getInstance().isConnected()) {
                    YKSocketIOManager.getInstance().connect();
                }
                ((TabFragment) fragment).reBindView();
            } else {
                ((TabFragment) fragment).bindView();
            }
        }

        // The drop-down arrow shows only on pages whose popup has something to choose from,
        // matching the checks in onClick.
        getSupportActionBar().getCustomView().findViewById(R.id.action_bar_drop_download_iv).setVisibility(isShowFileFavorSwitch(position)
                || isShowContactEntSwitch(position) ? View.VISIBLE : View.GONE);
        // Rebuilds the options menu for the newly selected page.
        supportInvalidateOptionsMenu();

        if (position == 2) {
            showTipPop();
        }
    }

    /**
     * 第一次进入联系人显示切换企业提示
     */
    private void showTipPop(){
        // The tip appears only with more than one enterprise and only until the user taps it,
        // since only that tap clears the first-time flag.
        if (MountDataBaseManager.getInstance().getAllEnts(false).size() > 1 && YKConfig.isFirstTimeEnterContact(this)) {
            View BackgroundView = getLayoutInflater().inflate(R.layout.yk_ent_contact_tip_pop, null);
            mCoverPop = new PopupWindow(BackgroundView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View toolbar = findViewById(R.id.toolbar);
            int[] location = new int[2];
            toolbar.getLocationInWindow(location);
            // A y offset of top minus height lays the cover over the toolbar itself; for example,
            // a toolbar with top 0 and height 56 gives an offset of -56.
            mCoverPop.showAsDropDown(toolbar, 0, toolbar.getTop() - toolbar.getHeight());
            mCoverPop.setAnimationStyle(R.style.Animations_PopDownMenu_Fade);
            BackgroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCoverPop.dismiss();
                    YKConfig.setFirstTimeViewContact(MainViewActivity.this, false);
                }
            });
        }
    }

    @Override
    public void setTitle(CharSequence inTitle) {
        TextView titleTv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title_tv);
        titleTv.setText(inTitle);
    }

    public void setPageIndex(int index, boolean ignoreIfSame) {
        if (mPager != null) {
            // setCurrentItem does nothing observable when the page doesn't change, so when
            // ignoreIfSame is true and the page is already current, the selection logic is run
            // directly to refresh it.
            if (index == getIndex() && ignoreIfSame) {
                onPageSelected(index);
            }

            mPager.setCurrentItem(index, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_ll:
                // A tap on the title area opens the menu that fits the page: favorites on the
                // library page when any mount exists, or enterprises on the contacts page when
                // there is more than one.
                if (getIndex() == 1) {
                    if (MountDataBaseManager.getInstance().getAllMounts(null, null).size() > 0) {
                        showFavorPopup(v.findViewById(R.id.action_bar_drop_download_iv));
                    }
                } else if (getIndex() == 2) {
                    if (MountDataBaseManager.getInstance().getAllEnts(false).size() > 1) {
                        showEntPopup(v.findViewById(R.id.action_bar_drop_download_iv));
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the application this screen is in the foreground; it is paired with activityPaused
        // in onPause.
        GKApplication.getInstance().activityResumed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mInstance = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Open menus are closed so they don't outlive the window; their dismiss listeners also
        // remove the cover windows.
        if (mTitlePopup != null)
            mTitlePopup.dismiss();
        if (mEntPopup != null)
            mEntPopup.dismiss();
        GKApplication.getInstance().activityPaused();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown stops services, clears the download notification, hides the helper popup,
        // releases the static instance, unregisters the receiver and cancels the favorites
        // request.
        GKApplication.killUnUseService();
        NotifyManager.clearNewAppDownloadNotification();
        HandlerCallPopViewHelper.hide();
        if (mCoverPop != null)
            mCoverPop.dismiss();
        if (mInstance != null)
            mInstance = null;
        unregisterScreenReceiver();
        if (mGetFavoritesTask != null){
            mGetFavoritesTask.cancel(true);
            mGetFavoritesTask = null;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key release, and returning true keeps the default handling from
        // closing the screen at once, so exit() can require a second press.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    exit();
                    return true;

                default:
                    break;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    protected void handleNotifyIntent(Intent intent) {
        // Only intents from a notification carry has_notify. The dialog id picks the target
        // screen: ids starting with "remind:" open the reminder screen and all others the chat
        // screen.
        if (intent.getBooleanExtra("has_notify", false)) {
            String dialogid = intent.getStringExtra("dialogId");
            DialogData dialogData = ChatDataBaseManager.getInstance().getDialogDataById(dialogid);
            // A dialog missing from the local database comes back with an empty id, and nothing is
            // opened.
            if (TextUtils.isEmpty(dialogData.getId()))
                return;

            Intent localIntent = new Intent();
            localIntent.setClass(this, dialogid.startsWith("remind:") ? FileRemindActivity.class : DialogMessageActivity.class);
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.putExtra("dialog_data", dialogData);
            startActivity(localIntent);
        }
    }

    public void exit() {
        // A second press is needed within two seconds. For example, a press at t=0 arms the flag
        // and MSG_EXIT clears it at t=2000, so a press at t=1500 finishes but one at t=2500 only
        // re-arms.
        if (!backPressedOnce) {
            backPressedOnce = true;
            UtilDialog.showNormalToast(R.string.exit_with_twice_clicking_back_btn);
            mHandler.sendEmptyMessageDelayed(MainViewActivity.MSG_EXIT, 2 * 1000);
            return;
        }

        finish();
    }

    @Override
    public void finish() {
        // The start screen is finished too, so leaving the main screen doesn't drop the user back
        // onto it.
        if (StartActivity.getIntance() != null)
            StartActivity.getIntance().finish();
        super.finish();
    }

    public Fragment getCurrentFragment(int index) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + index);
        // Returns null for a page whose fragment hasn't been created yet; callers must check
        // before casting.
        if (fragment == null) {
            DebugFlag.logBugTracer(MainViewActivity.class.getSimpleName()
                    + "getCurrentFragment instance get null,page index" + index);
            return null;
        }
        return fragment;
    }

    private int getIndex() {
        // Falls back to page 0 before bindView has created the pager.
        return mPager != null ? mPager.getCurrentItem() : 0;
    }

    private NetReceiver initNetReceiver() {
        NetReceiver receiver = new NetReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Authentication completion is what builds the main UI; any later delivery of this
                // broadcast runs startLoadData again.
                if (intent.getAction().equals(UIConstant.ACTION_AUTHENTICATE_COMPLETE)) { // 鉴权结束的广播
                    startLoadData();
                } else if (intent.getAction().equals(UIConstant.ACTION_REFRESH_DIALOG)) {
                    Fragment object = getCurrentFragment(0);
                    if (object != null) {
                        ((DialogFragment) object).refreshView();
                    }

                    refreshUnReadStatus();
                } else if (intent.getAction().equals(UIConstant.ACTION_REFRESH_LIBRARY)) { // 刷新目录的广播
                    Fragment object = getCurrentFragment(1);
                    if (object != null) {
                        // The extra chooses between a local view refresh and reloading library
                        // info.
                        if (intent.getBooleanExtra("extra_local_page_refresh", false)) {
                            ((LibraryFragment) object).refreshView();
                        } else {
                            ((LibraryFragment) object).refreshLibInfo();
                        }
                    }
                } else if (intent.getAction().equals(UIConstant.ACTION_REFRESH_SETTING)) {
                    int currentIndex = getIndex();
                    Fragment object = getCurrentFragment(3);
                    if (object != null) {
                        // The settings page refreshes fully only when visible; otherwise only its
                        // bound state is reset.
                        if (currentIndex == 3) {
                            ((SettingFragment) object).refreshView();
                        } else {
                            ((SettingFragment) object).reSetBindedState();
                        }
                    }
                } else if (intent.getAction().equals(UIConstant.ACTION_REFRESH_ENT_CONTACT)) { // 联系人
                    Fragment object = getCurrentFragment(2);
                    if (object != null) {
                        ((EntContactFragment) object).reBindView();
                    }
                } else if (intent.getAction().equals(UIConstant.ACTION_REFRESH_DIALOG_TITLE)) {
                    // The messages title reflects socket state, so it is redrawn only while that
                    // page is showing.
                    if (mPager != null && mPager.getCurrentItem() == 0)
                        bindTitle(0);
                }
            }

            @Override
            public void onReceiverConnect(Intent intent) {
                if (Util.isNetworkAvailableEx()) {
                    // Rebroadcasts a network-available signal that only holders of the custom
                    // permission can receive.
                    Intent localIntent = new Intent("com.velvovik.cloud.action_net");
                    sendBroadcast(localIntent, "broadcast.permission.yunku3");
                }
            }
        };
        return receiver;
    }

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(UIConstant.ACTION_AUTHENTICATE_COMPLETE);
        filter.addAction(UIConstant.ACTION_REFRESH_DIALOG);
        filter.addAction(UIConstant.ACTION_REFRESH_LIBRARY);
        filter.addAction(UIConstant.ACTION_REFRESH_SETTING);
        // 联系人
        filter.addAction(UIConstant.ACTION_REFRESH_ENT_CONTACT);
        //会话界面标题更新
        filter.addAction(UIConstant.ACTION_REFRESH_DIALOG_TITLE);
        mNetReceiver = initNetReceiver();
        // The custom permission limits which senders can deliver these actions to this receiver.
        registerReceiver(mNetReceiver, filter, "broadcast.permission.yunku3", null);
    }

    private void unregisterScreenReceiver() {
        if (mNetReceiver != null) {
            unregisterReceiver(mNetReceiver);
            mNetReceiver = null;
        }
    }

    private void startCompareService() {
        // Whether the launch came from a login is passed on to the compare service.
        boolean isLoginInto = getIntent().getBooleanExtra("is_login", false);
        Intent intent = new Intent(this, CompareService.class);
        intent.putExtra("is_login", isLoginInto);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    //处理APP接收别的软件分享过来的文件
    private void dealWithShare() {

        // Files shared in from other apps are held by the application until the main UI exists,
        // then handed to the folder screen for upload.
        if (GKApplication.getInstance().getShareUris() != null) {
            ArrayList<Uri> uris = GKApplication.getInstance().getShareUris();
            for (Uri uri : uris) {
                // Read access to each shared URI is granted to this package so the upload screen
                // can open it.
                grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            Intent intent = new Intent(MainViewActivity.this, FolderActivity.class);
            intent.putExtra("folder_action", "upload_file");
            intent.putExtra("upload_uris", uris);
            startActivity(intent);
            // Clearing the shared data keeps a later startLoadData from uploading the same files
            // again.
            GKApplication.getInstance().deleteShareData();
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void checkPermission() {
        // Request code 1219 is matched in onRequestPermissionsResult to react to the storage
        // grant.
        YKUtil.checkPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1219);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results are forwarded to the visible page first, so its own permission requests are
        // answered too.
        Fragment fragment = getCurrentFragment(getIndex());
        if (fragment != null)
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1219:
                for (int i = 0; i < permissions.length; i++) {
                    // Each returned permission is checked separately: a storage denial shows a
                    // tip, and a grant starts caching favorites.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED && permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        YKUtilDialog.showNormalToast(R.string.yk_tip_deny_permission_for_externalstorage);
                    } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED && permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        //允许访问存储权限
                        setFavoritesInfoCache();
                    }
                }
                break;
        }
    }

    /**
     * 设置收藏夹离线缓存数据
     */
    private void setFavoritesInfoCache() {
        mGetFavoritesTask = YKHttpEngine.getInstance().getFavoritesList(new HttpEngine.DataListener() {
            @Override
            public void onReceivedData(int code, Object jsonData, int method) {
                // Method 1 is treated as a network failure, while a code of 214 with data stores
                // the list that showFavorPopup reads back offline.
                if (method == 1) {
                    UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
                } else {
                    if (code == 214 && jsonData != null) {
                        YKUtilOffline.setCacheFavorites((FavoritesListData) jsonData);
                    }
                }
            }
        }, -3);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DebugFlag.logInfo(TAG, "new intent:" + intent);
        // Returning from a chat switches to the messages page. The fragment and badge are
        // refreshed explicitly, because setPageIndex with false doesn't reselect a page that is
        // already current.
        if (intent.getBooleanExtra("back_message_view", false)) {
            setPageIndex(0, false);
            DialogFragment dialogFragment = (DialogFragment) getCurrentFragment(0);
            if (dialogFragment != null) {
                dialogFragment.refreshView();
                dialogFragment.setDialogMessageStatus(false);
            }
            refreshUnReadStatus();
        }

        // A notification tap while this screen is running arrives here rather than through the
        // delayed check in startLoadData.
        handleNotifyIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * 弹出对话框提示修改登录密码
     */
    private void showEditPasswordTip(){
        AccountInfoData accountInfoData = YKHttpEngine.getInstance().getAccountInfoData();
        // The prompt appears only when the account info asks for a password change.
        if (accountInfoData != null && accountInfoData.isEditPassword()) {
            DialogHelper builder = DialogHelper.build(this);
            // The dialog can't be cancelled, and the key listener swallows back, so the OK button
            // is the only way forward.
            builder.setTitle(R.string.yk_edit_password_tip_title).setMessage(R.string.yk_edit_password_tip_content).setCancelable(false)
                    .setOkBtnStr(getString(R.string.yk_edit_password_tip_ok_string)).
                    setOnPositiveListener(new DialogHelper.DialogBtnListener() {
                        @Override
                        public void onClick(DialogInterface dialog) {
                            Intent intent = new Intent(MainViewActivity.this, UserPasswordModifyActivity.class);
                            intent.putExtra("frist_login_edit_passworg", true);
                            startActivity(intent);
                        }
                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            builder.create().show();
        }
    }
}

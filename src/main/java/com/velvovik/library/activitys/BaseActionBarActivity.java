/*
 * Base activity that installs a toolbar holder layout, places each subclass's content inside its
 * view holder, and can wrap everything in a swipe-back helper. The swipe-back, overlay and special
 * action bar flags are read in onCreate, so subclasses set them before calling super.onCreate.
 * Image fetchers are kept by key and are paused, resumed and closed along with the activity
 * lifecycle. When timed hiding is on, touch down and up positions go to messageHandler, which can
 * toggle the action bar on a short tap. It also provides search view, gesture and menu visibility
 * helpers.
 */
package com.velvovik.library.activitys;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.velvovik.library.CustomApplication;
import com.velvovik.library.R;
import com.velvovik.library.fragment.SearchAble;
import com.velvovik.library.gesture.FlingGestureListener;
import com.velvovik.library.imageutils.ImageFetcher;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.MenuColorizer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.Utils;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityBase;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

public class BaseActionBarActivity extends AppCompatActivity implements SwipeBackActivityBase {
    private ProgressBar mProgressBar;
    /**
     * Fetchers keyed by name. Putting a fetcher under an existing key replaces the earlier one in
     * the map, so only the latest one per key is paused, resumed and closed.
     */
    private HashMap<String, ImageFetcher> mMap_ImageFetcher;
    private SwipeBackActivityHelper mHelper;
    private boolean isTimerHideStart = false;
    protected Handler messageHandler;
    /**
     * Volatile because the counting thread started in keyUpDownListener reads keyUpDown and writes
     * timer, while the touch handler on the main thread writes keyUpDown and reads and resets
     * timer.
     */
    volatile boolean keyUpDown = false;
    volatile int timer = 0;
    /**
     * Position of the last ACTION_DOWN, stored by the touch handler and compared with the up
     * position to tell a tap from a drag.
     */
    Point keyDownPoint;
    /**
     * Set by ActivityFlingListener and read through isBothFlinged.
     */
    boolean isRightFlinged;
    boolean isLeftFlinged;
    /**
     * These three flags are only read in onCreate, so changing them afterwards has no effect on
     * the current layout.
     */
    private boolean removeAllSwipeBackStructure;
    private boolean isOverlayActionBar;
    private boolean isSpecialActionbar;

    /**
     * Closes every fetcher's cache and removes its entry through the iterator, which avoids a
     * ConcurrentModificationException. The map is then set to null, so a later getNewImageFetcher
     * starts a fresh one.
     */
    private void imageFetcherActionOnDestroy() {
        if (mMap_ImageFetcher != null) {
            Iterator<Map.Entry<String, ImageFetcher>> iterator = mMap_ImageFetcher.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ImageFetcher> entry = iterator.next();
                entry.getValue().closeCache();
                iterator.remove();
            }
            mMap_ImageFetcher = null;
        }
    }

    /**
     * Called with true on pause and false on resume for every registered fetcher.
     */
    private void imageFetcherExitTaskEarly(boolean exitTasksEarly) {
        if (mMap_ImageFetcher != null) {
            for (Map.Entry<String, ImageFetcher> entry : mMap_ImageFetcher.entrySet()) {
                entry.getValue().setExitTasksEarly(exitTasksEarly);
            }
        }
    }

    /**
     * While keyUpDown stays true, the thread adds one to timer every 500 ms. A press of about 1.2
     * s has ticked twice by the time the up message reads timer, giving 2. An interrupt is only
     * logged, and the loop keeps running until keyUpDown is false.
     */
    final int keyUpDownListener() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                while (keyUpDown) {
                    try {
                        sleep(500);
                        timer++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
        return timer;
    }


    /**
     * Needs the toolbar already set as the support action bar, which onCreate does just before
     * calling this.
     */
    private void setUpToolBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    protected interface GestureActionCallback {
        void onCallBack();
    }

    /**
     * Items are compared by reference, so only that exact excepted item keeps its current
     * visibility.
     */
    protected void setMenuItemsVisible(Menu menu, MenuItem excepItem, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item != excepItem) {
                item.setVisible(visible);
            }
        }
    }

    /**
     * If the item's action view is not present, nothing is wired up and changeListener.setUp is
     * not called. Opening the search hides every other menu item. Closing it is detected by
     * watching the edit frame's visibility on each layout pass.
     */
    protected void setupSearchView(final MenuItem menuItem, final Menu menu, String queryHint, SearchView.OnQueryTextListener listener, final SearchViewChangeListener changeListener) {
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        if (searchView != null) {
            searchView.setOnQueryTextListener(listener);
            searchView.setQueryHint(queryHint);
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setMenuItemsVisible(menu, menuItem, false);
                    setSearchVisible(true);
                }
            });
            final View view = searchView.findViewById(R.id.search_edit_frame);
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // Starts at -1, which matches no View visibility constant, so the first layout
                // pass always reports the current state.
                int lastVisibility = -1;

                @Override
                public void onGlobalLayout() {
                    int visibility = view.getVisibility();
                    if (visibility != lastVisibility) {
                        if (visibility == View.VISIBLE) {
                            if (changeListener != null) {
                                changeListener.setVisible(true);
                            }
                        } else {
                            // Leaving search restores the screen: it hides the progress spinner
                            // (hiding never throws), shows the other menu items again and closes
                            // the search.
                            setProgressVisible(false);
                            setMenuItemsVisible(menu, menuItem, true);
                            setSearchVisible(false);
                            if (changeListener != null) {
                                changeListener.setVisible(false);
                            }
                        }
                        lastVisibility = visibility;
                    }
                }
            });
            // setUp runs once, after all the listeners above are attached.
            if (changeListener != null) {
                changeListener.setUp();
            }
        }

    }

    /**
     * setUp is called once by setupSearchView. setVisible is called each time the search edit
     * frame changes between visible and not visible.
     */
    public interface SearchViewChangeListener {
        void setUp();

        void setVisible(boolean visible);
    }

    /**
     * A left-to-right fling on the view finishes the activity. If consumeEvent is true, every
     * touch is consumed, so the view's own click and scroll handling never receives it.
     */
    public void addGestureBackListener(View view, final boolean consumeEvent) {
        final GestureDetector gestureDetector = new GestureDetector(this,
                new FlingGestureListener() {
                    @Override
                    public void onLeftToRight() {
                        finish();
                    }
                });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return consumeEvent;
            }
        });
    }

    /**
     * Same touch wiring as addGestureBackListener, but with a detector supplied by the caller.
     */
    public void addGestureListener(View view, final boolean consumeEvent, final GestureDetector gestureDetector) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return consumeEvent;
            }
        });
    }

    protected void setToolbarBackground(int resId) {
        View view = findViewById(R.id.base_toolbar_activity_holder);
        if (view != null) {
            view.setBackgroundResource(resId);
        }
    }

    /**
     * Only hiding has an effect, and only when the subclass implements SearchAble. A call with
     * true does nothing here.
     */
    protected void setSearchVisible(boolean visible) {
        if (this instanceof SearchAble) {
            if (!visible) {
                ((SearchAble) this).closeSearch();
            }
        }
    }

    /**
     * Hook called by the touch handler after it hides or shows the action bar. The default does
     * nothing.
     */
    protected void onActionBarVisibilityChanged(boolean visible) {

    }

    protected void enableSpecialActionBar() {
        isSpecialActionbar = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Forwards touch down/up positions to the handler that toggles the action bar on a short tap
        if (isTimerHideStart) {
            // what 0 means down and what 1 means up, matching TimerTouchHandler. Coordinates are
            // truncated to int pixels. messageHandler must be non-null whenever isTimerHideStart
            // is true.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                Message msg = new Message();
                msg.arg1 = (int) ev.getX();
                msg.arg2 = (int) ev.getY();
                msg.what = 0;
                messageHandler.sendMessage(msg);
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                Message msg = new Message();
                msg.arg1 = (int) ev.getX();
                msg.arg2 = (int) ev.getY();
                msg.what = 1;
                messageHandler.sendMessage(msg);
            }
        }

        // The event always continues to normal dispatch, so tap timing never steals touches from
        // views.
        return super.dispatchTouchEvent(ev);
    }

    protected boolean isBothFlinged() {
        return isRightFlinged && isLeftFlinged;
    }

    /**
     * Tries the window's own lookup first and falls back to the swipe-back helper, so views inside
     * its layout can still be found.
     */
    @Override
    public View findViewById(int id) {
        View view = super.findViewById(id);
        if (view == null && mHelper != null) {
            return mHelper.findViewById(id);
        }
        return view;
    }

    public Fragment getCurrentFragment(int index) {

        // Builds the tag FragmentPagerAdapter gives its fragments, so this only finds pages of an
        // adapter attached to the view with id pager.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + index);
        if (fragment != null) {

            return fragment;
        } else {
            // A missing page is logged and returned as null, so callers must check the result.
            DebugFlag.logBugTracer(BaseActionBarActivity.class.getSimpleName() + "getCurrentFragment instance get null,page index" + index);

            return null;
        }
    }

    /**
     * Uses key "loader" and the list item image size dimension.
     */
    public ImageFetcher getNewImageFetcher() {
        return getNewImageFetcher("loader", R.dimen.list_item_image_size);
    }

    public ImageFetcher getNewImageFetcher(int imageFetcherSize) {
        return getNewImageFetcher("loader", imageFetcherSize);
    }

    public ImageFetcher getNewImageFetcher(String key) {
        return getNewImageFetcher(key, R.dimen.list_item_image_size);
    }

    /**
     * imageFetcherSize is a dimension resource id, converted to pixels here. The new fetcher gets
     * a ".thumbnail/" cache and is registered so the lifecycle methods manage it.
     */
    public ImageFetcher getNewImageFetcher(String key, int imageFetcherSize) {
        ImageFetcher imageFetcher = new ImageFetcher(this, getResources().getDimensionPixelSize(imageFetcherSize));
        imageFetcher.addImageCache(this, ".thumbnail/");
        if (mMap_ImageFetcher == null) {
            mMap_ImageFetcher = new HashMap<>();
        }
        mMap_ImageFetcher.put(key, imageFetcher);
        return imageFetcher;
    }

    /**
     * Unlike the overloads above, size is already in pixels. The fetcher always goes under key
     * "loader", replacing any fetcher stored there.
     */
    public ImageFetcher getNewImageFetcherOnSize(int size) {
        ImageFetcher imageFetcher = new ImageFetcher(this, size);
        imageFetcher.addImageCache(this, ".thumbnail/");
        if (mMap_ImageFetcher == null) {
            mMap_ImageFetcher = new HashMap<>();
        }
        mMap_ImageFetcher.put("loader", imageFetcher);
        return imageFetcher;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        // Returns null when setRemoveAllSwipeBackStructure(true) was set before onCreate.
        // scrollToFinishActivity and setSwipeBackEnable would then fail on it.
        if (mHelper != null)
            return mHelper.getSwipeBackLayout();
        else
            return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must exist before the holder layout is set so it can attach to the window,
        // and onPostCreate relies on it.
        if (!removeAllSwipeBackStructure) {
            mHelper = new SwipeBackActivityHelper(this);
            mHelper.onActivityCreate();
        }
        // Calls super directly because the overridden setContentView inflates into view_holder,
        // which only exists once this holder layout is in place.
        super.setContentView(isOverlayActionBar ? R.layout.toolbar_acitvity_overlay_holder : R.layout.toolbar_acitvity_holder);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (isSpecialActionbar) {
            // The spinner is only cached when the special action bar is enabled. Otherwise
            // setProgressVisible(true) throws.
            mProgressBar = (ProgressBar) findViewById(R.id.progress_spinner);
        }
        setUpToolBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Tints the menu items with the theme colour before the default handling runs.
        MenuColorizer.colorMenu(this, menu, R.color.theme_main_color);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageFetcherActionOnDestroy();

        if (messageHandler != null) {
            // Drops pending down and up messages so the handler does not toggle the action bar on
            // a destroyed activity.
            messageHandler.removeMessages(0);
            messageHandler.removeMessages(1);
            isTimerHideStart = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home/up button closes the activity instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to the application, then stops fetcher work early while the screen is
        // hidden.
        CustomApplication.getInstance().activityPaused();
        imageFetcherExitTaskEarly(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mHelper != null) {
            mHelper.onPostCreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CustomApplication.getInstance().activityResumed();
        imageFetcherExitTaskEarly(false);
    }

    @Override
    public void scrollToFinishActivity() {
        // The activity is made translucent so the one beneath shows while this one slides out.
        // This needs the swipe-back helper to exist.
        Utils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }

    /**
     * Both overloads replace any earlier content of view_holder, so they only work after onCreate
     * has installed the holder layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        ((FrameLayout) findViewById(R.id.view_holder)).removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, (FrameLayout) findViewById(R.id.view_holder));
    }

    @Override
    public void setContentView(View view) {
        ((FrameLayout) findViewById(R.id.view_holder)).removeAllViews();
        ((FrameLayout) findViewById(R.id.view_holder)).addView(view);
    }

    public void setDivideLineVisible(boolean visible) {
        // The normal and dark divider lines are set together. Any line missing from the current
        // layout is skipped.
        View view = findViewById(R.id.toolbar_divide_line_normal);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        view = findViewById(R.id.toolbar_divide_line_dark);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does the same as enableSpecialActionBar but can also turn the flag off. It only takes effect
     * if called before onCreate.
     */
    public void setIsHideActionBar(boolean isSpecialActionbar) {
        this.isSpecialActionbar = isSpecialActionbar;
    }

    public void setOverlayActionBar(boolean isOverlayActionBar) {
        this.isOverlayActionBar = isOverlayActionBar;
    }

    /**
     * Without a cached spinner, hiding still looks up the spinner view and hides it if present,
     * while showing throws IllegalArgumentException.
     */
    public void setProgressVisible(boolean visible) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            if (!visible) {
                View view = findViewById(R.id.progress_spinner);
                if (view != null) view.setVisibility(View.GONE);
            } else {
                throw new IllegalArgumentException("may not execute enableProgress() ");
            }
        }
    }

    /**
     * Must be called before onCreate. Afterwards getSwipeBackLayout returns null.
     */
    public void setRemoveAllSwipeBackStructure(boolean removeAllSwipeBackStructure) {
        this.removeAllSwipeBackStructure = removeAllSwipeBackStructure;
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        // Fails when the swipe-back structure was removed, because getSwipeBackLayout then returns
        // null.
        getSwipeBackLayout().setEnableGesture(enable);
    }

}

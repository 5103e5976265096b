/*
 * A full-screen paging intro. The pager is filled by YKLeaderPagerAdapter, and each page selection
 * starts the animation of the fragment now showing. Back and home key-ups are swallowed, so the
 * screen cannot be left by those keys. The same pair of transition animations is applied on entry
 * and again on finish.
 */
package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.velvovik.cloud.R;
import com.velvovik.cloud.adapter.CustomViewPager;
import com.velvovik.cloud.adapter.YKLeaderPagerAdapter;
import com.velvovik.cloud.fragmentitem.AnimationFragment;
import com.velvovik.library.util.DebugFlag;

public class YKLeaderActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private CustomViewPager mPager;
    /**
     * Both animation resources are used in onCreate and finish, so enter and exit look the same.
     */
    private int exitAnim=R.anim.yk_app_leader_left_out;
    private int enterAnim=R.anim.yk_app_leader_left_in;
    @Override
    public void finish(){
        super.finish();
        // Called after super.finish so the custom transition replaces the default one for this
        // close.
        overridePendingTransition(enterAnim, exitAnim);
    }

    public Fragment getCurrentFragment(int position){
        FragmentManager manager = getSupportFragmentManager();
        // Looks the fragment up by the "android:switcher:<pagerId>:<position>" tag form. It
        // returns null and logs when no fragment carries that tag.
        Fragment fragment  = manager.findFragmentByTag("android:switcher:"+R.id.pager+":"+position);
        if(fragment!=null)
            return fragment;
        DebugFlag.logBugTracer(YKLeaderActivity.class.getSimpleName()+"getCurrentFragment instance get null,page index"+position);
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the entry transition uses the custom animations.
        overridePendingTransition(enterAnim,exitAnim); //使用自定义的入场退场动画
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_activity_app_leader);
        YKLeaderPagerAdapter pagerAdapter = new YKLeaderPagerAdapter(getSupportFragmentManager());
        mPager = (CustomViewPager) findViewById(R.id.pager);
        mPager.setAdapter(pagerAdapter);
        // Keeps up to four pages on each side alive, so neighbouring fragments stay attached and
        // can be found by tag.
        mPager.setOffscreenPageLimit(4);
        mPager.addOnPageChangeListener(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns true for back and home so super never handles them.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if(mPager==null) return;
        // Uses the pager's current item rather than the position argument. The cast assumes every
        // page fragment is an AnimationFragment.
        Fragment currentFragment = getCurrentFragment(mPager.getCurrentItem());
        if(currentFragment!=null) {
            ((AnimationFragment) currentFragment).startAnimation();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

package com.velvovik.cloud.callhelper;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.net.MountDataBaseManager;

/**
 * Fills the empty view of a list page. initEmptyViewContent adds a tip line to the page's empty
 * view; setUpEmptyView shows the tip that fits the page's situation under the page's own empty
 * text, and for an expired enterprise shows the expiry tip alone. It also tells whether the
 * enterprise of the page has run out of service or trial.
 */
public class EmptyViewHelper {

    public enum EmptyViewType {
        FILE_FOLDER(R.string.yk_empty_view_folder_tip),
        FILE_LIBRARY(R.string.yk_library_no_file_tip),
        FILE_LAST_VISIT(R.string.yk_empty_view_last_visit_tip),
        FILE_FAVOR(R.string.yk_empty_view_favor_tip),
        STORAGE_ETHERNET(R.string.yk_empty_view_storage_ethernet_tip),
        NO_INTERNET(R.string.yk_empty_view_no_internet_tip),
        DIALOG_SYSTEM(R.string.yk_empty_view_dialog_system_tip),
        DIALOG_LINK(R.string.yk_empty_view_dialog_link_tip),
        CONTACT_MEMBER(R.string.yk_empty_view_no_member_text),
        EXPIRED_PRODUCT(R.string.yk_product_expired_empty_view_text),
        EXPIRED_TRIAL(R.string.yk_trial_expired_empty_view_text);

        private final int tipRes;

        EmptyViewType(int tipRes) {
            this.tipRes = tipRes;
        }
    }

    public enum ExpiredType {
        NO_EXPIRED,
        PRODUCT_EXPIRED,
        TRAIL_EXPIRED
    }

    private ViewGroup mEmptyView;
    private TextView mTipView;
    private ExpiredType mExpiredType = ExpiredType.NO_EXPIRED;

    /**
     * Adds the tip line to emptyView, which must be a ViewGroup for the tip to show.
     */
    public void initEmptyViewContent(View emptyView, Context context) {
        if (!(emptyView instanceof ViewGroup)) {
            return;
        }
        mEmptyView = (ViewGroup) emptyView;
        if (mTipView != null && mTipView.getParent() == mEmptyView) {
            return;
        }
        mTipView = new TextView(context);
        mTipView.setGravity(Gravity.CENTER);
        mTipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mTipView.setTextColor(ContextCompat.getColor(context, R.color.color_9));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        mTipView.setPadding(padding, padding / 2, padding, padding / 2);
        mTipView.setVisibility(View.GONE);
        mEmptyView.addView(mTipView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setUpEmptyView(EmptyViewType type) {
        if (mTipView == null) {
            return;
        }
        boolean expired = type == EmptyViewType.EXPIRED_PRODUCT || type == EmptyViewType.EXPIRED_TRIAL;
        setPageViewsVisible(!expired);
        mTipView.setText(type.tipRes);
        mTipView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the tip and brings back the page's own empty views, as while loading.
     */
    public void hideContentView() {
        if (mTipView == null) {
            return;
        }
        mTipView.setVisibility(View.GONE);
        setPageViewsVisible(true);
    }

    private void setPageViewsVisible(boolean visible) {
        for (int i = 0; i < mEmptyView.getChildCount(); i++) {
            View child = mEmptyView.getChildAt(i);
            if (child != mTipView && child.getId() != R.id.file_list_return) {
                child.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Reads the enterprise's expiry from the stored enterprise data; an unknown enterprise counts
     * as not expired.
     */
    public void initExpiredData(int entId) {
        mExpiredType = ExpiredType.NO_EXPIRED;
        EntData entData = MountDataBaseManager.getInstance().getEntDataFromEntId(entId);
        if (entData != null && entData.getExpired() == 1) {
            mExpiredType = entData.getTrial() == 1 ? ExpiredType.TRAIL_EXPIRED : ExpiredType.PRODUCT_EXPIRED;
        }
    }

    public ExpiredType getExpiredType() {
        return mExpiredType;
    }
}

/*
 * Shows a member avatar, with a cover view and a progress spinner on top while loading. The three
 * child views are found in onFinishInflate, so the view must come from a layout containing them
 * before bindImage or setLoading is called. Binding by member id first drops Picasso's cached copy
 * of the avatar URL, so a changed avatar is fetched again instead of served from cache.
 */
package com.velvovik.cloud.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.ImageLoader;
import com.squareup.picasso.Picasso;

public class LoadingAvatarView extends RelativeLayout {

    private ImageView mIv_Avatar;

    private ProgressBar mPro_loading;

    private View mCoverView;

    private Context mContext;

    public LoadingAvatarView(Context context) {
        super(context);
        mContext = context;
    }

    public LoadingAvatarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
    }

    public LoadingAvatarView(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        mContext = context;
    }

    private void setupView() {
        mIv_Avatar = (ImageView) findViewById(R.id.loading_avatar_iv);
        mPro_loading = (ProgressBar) findViewById(R.id.loading_avatar_progress);
        mCoverView = findViewById(R.id.loading_cover_view);
    }

    /**
     * Builds a temporary MemberData, with ent id 0, only to derive the avatar URL and the load
     * request.
     */
    public void bindImage(int memberId, String name) {
        MemberData data = new MemberData();
        data.setMemberId(memberId);
        data.setName(name);
        data.setEntId(0);
        Picasso.get().invalidate(data.getAvatarUrl());
        ImageLoader.getInstance().loadAvatarWithUrl(mContext, data, mIv_Avatar);
    }

    /**
     * A null bitmap is ignored, so the current image stays.
     */
    public void bindImage(Bitmap bitmap) {
        if (bitmap != null) {
            mIv_Avatar.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupView();
    }

    /**
     * true shows the cover and spinner and disables the view; false hides both and enables it
     * again.
     */
    public void setLoading(boolean isStart) {
        mCoverView.setVisibility(isStart ? VISIBLE : GONE);
        mPro_loading.setVisibility(isStart ? VISIBLE : GONE);
        this.setEnabled(!isStart);
    }
}

/*
 * Shows a placeholder for files that have no in-app preview: a file-type icon and an "unsupported"
 * message. loadPreviewContent is empty, so nothing is downloaded or rendered. Setup happens in
 * onActivityCreated: in detail mode it greys out the preview action and removes its click handler,
 * and otherwise it hides the info view, bottom bar and progress bar. Panel state changes toggle
 * the bottom bar and isHideMenu, then rebuild the menu so the function item follows.
 */
package com.velvovik.cloud.fragmentitem;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.fileinterface.OnPanelStateListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class OtherFileTypeFragment extends PreviewFragment implements View.OnClickListener, OnPanelStateListener {

    private TextView mTv_unSupportPreview;
    private View mLl_otherFileActionBottom;
    private ImageView mIv_fileType;
    /**
     * True while the panel is collapsed in detail mode; it is cleared outside detail mode so the
     * function item always shows there.
     */
    private boolean isHideMenu = true;

    private void initView(View view) {
        mIv_fileType = (ImageView) view.findViewById(R.id.file_type_iv);
        mLl_otherFileActionBottom = view.findViewById(R.id.file_detail_action_bottom_ll);
        mTv_unSupportPreview = (TextView) view.findViewById(R.id.file_unsupported_preview_tv);
    }

    private void setFileTypeIcon() {
        mIv_fileType.setImageResource(fileData.getExt(getActivity()));
    }

    @Override
    protected long getMaxFileSize() {
        // Size cap for this type: 100 * 1024 * 1024 = 104,857,600 bytes.
        return 100 * 1024 * 1024;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isDetailMode) {
            previewActionIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_preview_disable));
            previewActionLabel.setTextColor(getResources().getColor(R.color.color_9));
            // Removing the listener leaves the greyed-out preview action unresponsive to clicks.
            detailPreviewLayout.setOnClickListener(null);

            detailProgressView.setVisibility(View.GONE);

        } else {
            isHideMenu = false;

            infoView.setVisibility(View.INVISIBLE);

            mLl_otherFileActionBottom.setVisibility(View.GONE);
            convertProgressBar.setVisibility(View.GONE);
        }

        // Hides the preview views when the base has marked the file as over the size cap.
        if (tooLarge) {
            hidePreviewViews();
        }
        setFileTypeIcon();
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.yk_menu_other_filetype, menu);
        if (isHideMenu) {
            menu.findItem(R.id.menu_btn_function).setVisible(false);
        } else {
            menu.findItem(R.id.menu_btn_function).setVisible(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed so the host activity calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.yk_fragment_other_file_detail_view, null);
        initView(view);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        fragmentOptionMenuItemClick(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void panelStateChange(SlidingUpPanelLayout.PanelState state) {
        // Collapse shows the bottom bar and hides the function item, and expand does the opposite.
        // Other panel states return early without rebuilding the menu.
        if (state == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mLl_otherFileActionBottom.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
            mLl_otherFileActionBottom.setVisibility(View.VISIBLE);
            isHideMenu = true;
        } else if (state == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mLl_otherFileActionBottom.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
            mLl_otherFileActionBottom.setVisibility(View.INVISIBLE);
            isHideMenu = false;
        } else {
            return;
        }
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    protected void loadPreviewContent() {
    }
}

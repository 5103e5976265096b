/*
 * Base fragment that overlays a watermark view on its own layout, forwards divider-line visibility
 * to a compatible host activity, and tints its options menu with the theme main color.
 */
package com.velvovik.library.fragment;

import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velvovik.library.R;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.util.MenuColorizer;
import com.velvovik.library.views.WaterMarkView;

public class BaseFragment extends Fragment {

    protected boolean waterMarkShown;
    private View mWaterMarkView;

    /**
     * Must run after the view exists; getView()'s parent must be a FrameLayout so the full-size
     * watermark stacks above the content, otherwise the cast throws.
     */
    protected void addWaterMark(String text) {
        mWaterMarkView = new WaterMarkView(getActivity(), text);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ((FrameLayout)getView().getParent()).addView(mWaterMarkView, params);
    }

    protected void setDivideLineVisible2(boolean showLine) {
        // Hosts that aren't BaseActionBarActivity ignore the call.
        if (getActivity() instanceof BaseActionBarActivity) {
            ((BaseActionBarActivity) getActivity()).setDivideLineVisible(showLine);
        }
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Skips tinting when detached, where getActivity() returns null.
		if (getActivity() != null) {
			MenuColorizer.colorMenu(getActivity(), menu, R.color.theme_main_color);
		} 
		super.onCreateOptionsMenu(menu, inflater);
	}
}

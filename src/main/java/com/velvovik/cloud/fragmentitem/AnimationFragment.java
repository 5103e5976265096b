package com.velvovik.cloud.fragmentitem;

import android.app.Activity;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.library.fragment.BaseFragment;

import java.util.Calendar;

/**
 * Base for the guide pages; each page plays its own entrance animation when startAnimation is
 * called.
 */
public abstract class AnimationFragment extends BaseFragment{
	/**
	 * 启动动画
	 */
    public abstract void startAnimation();

	/**
	 * Sets RESULT_OK before finishing, so the caller gets the same result whether the guide was
	 * skipped or completed.
	 */
	protected void finishWithResult(Activity activity) {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	/**
	 * 展示版权声明
	 */
	protected void showCopyright(TextView copyrightTv) {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		copyrightTv.setText(String.format(getString(R.string.yk_app_leader_copyright), year));
	}
}

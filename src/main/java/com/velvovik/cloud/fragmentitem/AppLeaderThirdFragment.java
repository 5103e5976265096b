package com.velvovik.cloud.fragmentitem;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.velvovik.cloud.R;

public class AppLeaderThirdFragment extends AnimationFragment {
	
	private View mIv_leftPhone, mIv_rightPhone, mTv_text, mIv_line, mIv_word, mIv_pic,
					mIv_whiteLong, mIv_whiteShort, mIv_blueLong, mIv_blueShort, mIv_thirdIndex;
	private TextView mTv_jump, mTv_copyright;

	/**
	 * Binds each view by id and the skip action; it must run before startAnimation touches these
	 * fields.
	 */
	private void initView(View rootView) {

		mTv_text = rootView.findViewById(R.id.app_leader_third_img_text);
		mIv_leftPhone = rootView.findViewById(R.id.app_leader_third_img_phone_left);
		mIv_rightPhone = rootView.findViewById(R.id.app_leader_third_img_phone_right);
		mIv_line = rootView.findViewById(R.id.app_leader_third_img_line);
		mIv_word = rootView.findViewById(R.id.app_leader_third_img_word);
		mIv_pic = rootView.findViewById(R.id.app_leader_third_img_pic);
		mIv_whiteLong = rootView.findViewById(R.id.app_leader_third_img_white_long);
		mIv_whiteShort = rootView.findViewById(R.id.app_leader_third_img_white_short);
		mIv_blueLong = rootView.findViewById(R.id.app_leader_third_img_blue_long);
		mIv_blueShort = rootView.findViewById(R.id.app_leader_third_img_blue_short);

		mIv_thirdIndex = rootView.findViewById(R.id.app_leader_third_index);
		mTv_jump = (TextView) rootView.findViewById(R.id.app_leader_third_jump_tv);
		mTv_copyright = (TextView)rootView.findViewById(R.id.app_leader_copyright_tv);
		mTv_jump.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult(getActivity());
			}
		});
		showCopyright(mTv_copyright);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the view returned here is attached by the framework.
		View rootView = inflater.inflate(R.layout.yk_fragment_app_leader_third, null);
		initView(rootView);
		return rootView;
	}
	
	/**
	 * Loads each animation with getActivity as the context, so the fragment must be attached when
	 * this is called.
	 */
	@Override
	public void startAnimation() {
		// The text, right phone and line share the left-in instance and enter together.
		Animation animation_text = AnimationUtils.loadAnimation(getActivity(), R.anim.yk_anim_third_leader_left_in);
		mTv_text.startAnimation(animation_text);
		mIv_rightPhone.startAnimation(animation_text);
		mIv_line.startAnimation(animation_text);

		// The left phone alone gets its own resource.
		Animation animation_left_phone = AnimationUtils.loadAnimation(getActivity(), R.anim.yk_anim_third_leader_left_phone);
		mIv_leftPhone.startAnimation(animation_left_phone);

		// Word and pic share one instance.
		Animation animation_word = AnimationUtils.loadAnimation(getActivity(), R.anim.yk_anim_third_leader_word);
		mIv_word.startAnimation(animation_word);
		mIv_pic.startAnimation(animation_word);

		// The long white bar has its own message animation instance.
		Animation animation_water_long = AnimationUtils.loadAnimation(getActivity(), R.anim.yk_anim_third_leader_message);
		mIv_whiteLong.startAnimation(animation_water_long);

		// The short white bar and both blue bars share the slow variant and stay in step.
		Animation animation_water_short = AnimationUtils.loadAnimation(getActivity(), R.anim.yk_anim_third_leader_message_slow);
		mIv_whiteShort.startAnimation(animation_water_short);
		mIv_blueLong.startAnimation(animation_water_short);
		mIv_blueShort.startAnimation(animation_water_short);

		// Same page-index resource as the other guide pages.
		Animation animation_thirdIndex = AnimationUtils.loadAnimation(getActivity(), R.anim.yk_anim_leader_bottom_index);
		mIv_thirdIndex.startAnimation(animation_thirdIndex);
	}
}

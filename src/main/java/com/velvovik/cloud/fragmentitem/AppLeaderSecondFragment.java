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

public class AppLeaderSecondFragment extends AnimationFragment {
	
	private View mIv_computer, mIv_line, mIv_pad, mIv_phone, mTv_text, mIv_largeRotation,
					mIv_middleRotation, mIv_smallRotation, mIv_word,mIv_pic,mIv_pdf,mIv_secondIndex;
	private TextView mTv_jump, mTv_copyright;

	/**
	 * Finds every view by id in the inflated layout and wires skip; the fields stay null until
	 * this runs.
	 */
	private void initView(View rootView) {

		mTv_text = rootView.findViewById(R.id.app_leader_second_img_text);
		mIv_computer = rootView.findViewById(R.id.app_leader_second_img_com);
		mIv_line = rootView.findViewById(R.id.app_leader_second_img_line);
		mIv_pad = rootView.findViewById(R.id.app_leader_second_img_pad);
		mIv_phone = rootView.findViewById(R.id.app_leader_second_img_phone);
		mIv_word = rootView.findViewById(R.id.app_leader_second_img_word);

		mIv_largeRotation = rootView.findViewById(R.id.app_leader_second_img_large);
		mIv_middleRotation = rootView.findViewById(R.id.app_leader_second_img_middle);
		mIv_smallRotation = rootView.findViewById(R.id.app_leader_second_img_small);

		mIv_pic = rootView.findViewById(R.id.app_leader_second_img_pic);
		mIv_pdf = rootView.findViewById(R.id.app_leader_second_img_pdf);

		mIv_secondIndex = rootView.findViewById(R.id.app_leader_second_index);
		mTv_jump = (TextView) rootView.findViewById(R.id.app_leader_second_jump_tv);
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
		// Inflated without a parent and bound immediately, so startAnimation can run after this
		// returns while the fragment is attached.
		View rootView = inflater.inflate(R.layout.yk_fragment_app_leader_second, null);
		initView(rootView);
		return rootView;
	}
	
	/**
	 * getActivity provides the context for loading, so this must be called while the fragment is
	 * attached.
	 */
	@Override
	public void startAnimation() {
		// One shared left-in instance keeps the computer, line and text moving together.
		Animation animation_left_in = AnimationUtils.loadAnimation(getActivity(), R.anim.yk_anim_second_leader_left_in);
		mIv_computer.startAnimation(animation_left_in);
		mIv_line.startAnimation(animation_left_in);
		mTv_text.startAnimation(animation_left_in);

		// Only the large ring uses the fast rotation.
		Animation animation_rotateFast = AnimationUtils.loadAnimation(getActivity(), R.anim.yk_anim_second_leader_rotate_fast);
		mIv_largeRotation.startAnimation(animation_rotateFast);

		// Pic and pdf each load their own resource, so their timings are independent.
		Animation animation_second_pic = AnimationUtils.loadAnimation(getActivity(), R.anim.yk_anim_second_leader_pic);
		mIv_pic.startAnimation(animation_second_pic);

		Animation animation_second_pdf = AnimationUtils.loadAnimation(getActivity(), R.anim.yk_anim_second_leader_pdf);
		mIv_pdf.startAnimation(animation_second_pdf);

		// The middle and small rings share the slow rotation instance and turn in step.
		Animation animation_rotateSlow = AnimationUtils.loadAnimation(getActivity(), R.anim.yk_anim_second_leader_rotate_slow);
		mIv_middleRotation.startAnimation(animation_rotateSlow);
		mIv_smallRotation.startAnimation(animation_rotateSlow);

		// Same page-index resource as the other guide pages.
		Animation animation_bottom_index = AnimationUtils.loadAnimation(getActivity(), R.anim.yk_anim_leader_bottom_index);
		mIv_secondIndex.startAnimation(animation_bottom_index);
	}
}

package com.velvovik.cloud.fragmentitem;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.velvovik.cloud.R;

public class AppLeaderFourthFragment extends AnimationFragment {
	
	private Button mBtn_open;
	
	/**
	 * Held as plain View because startAnimation is the only call made on them; filled by initView.
	 */
	private View mIv_leftPhone,mIv_rightPhone,mIv_line,mTv_text,mIv_smallHead,mIv_bigHead,
			mIv_whiteLineOne,mIv_whiteLineTwo,mIv_blueLineOne,mIv_blueLineTwo,mIv_blueLineThree,
			mIv_blueLineFour,mIv_pointOne,mIv_pointTwo,mIv_pointThree,mIv_fourthIndex;
	private TextView mTv_jump, mTv_copyright;

	/**
	 * Must run in onCreateView before startAnimation; findViewById returns null for an id missing
	 * from the layout, and startAnimation would then fail on that field.
	 */
	private void initView(View rootView) {

		mTv_text = rootView.findViewById(R.id.app_leader_fourth_img_text);
		mIv_leftPhone = rootView.findViewById(R.id.app_leader_fourth_img_phone_left);
		mIv_rightPhone = rootView.findViewById(R.id.app_leader_fourth_img_phone_right);
		mIv_line = rootView.findViewById(R.id.app_leader_fourth_img_line);
		mIv_smallHead = rootView.findViewById(R.id.app_leader_fourth_img_small_head);
		mIv_bigHead = rootView.findViewById(R.id.app_leader_fourth_img_big_head);
		mIv_whiteLineOne = rootView.findViewById(R.id.app_leader_fourth_img_whiteline_one);
		mIv_whiteLineTwo = rootView.findViewById(R.id.app_leader_fourth_img_whiteline_two);
		mIv_blueLineOne = rootView.findViewById(R.id.app_leader_fourth_img_blueline_one);
		mIv_blueLineTwo = rootView.findViewById(R.id.app_leader_fourth_img_blueline_two);
		mIv_blueLineThree = rootView.findViewById(R.id.app_leader_fourth_img_blueline_three);
		mIv_blueLineFour = rootView.findViewById(R.id.app_leader_fourth_img_blueline_four);
		mIv_pointOne = rootView.findViewById(R.id.app_leader_fourth_img_point_one);
		mIv_pointTwo = rootView.findViewById(R.id.app_leader_fourth_img_point_two);
		mIv_pointThree = rootView.findViewById(R.id.app_leader_fourth_img_point_three);
		mIv_fourthIndex = rootView.findViewById(R.id.app_leader_fourth_index);
		mTv_jump = (TextView) rootView.findViewById(R.id.app_leader_fourth_jump_tv);
		mTv_copyright = (TextView)rootView.findViewById(R.id.app_leader_copyright_tv);
		
		mTv_jump.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult(getActivity());
			}
		});

		// The open button does the same as skip: it sets RESULT_OK and finishes the activity.
		mBtn_open = (Button) rootView.findViewById(R.id.app_leader_yunku_begin_btn);
		mBtn_open.setOnClickListener(new View.OnClickListener() {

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
		// Inflated without a parent; the framework attaches the returned view.
		View rootView = inflater.inflate(R.layout.yk_fragment_app_leader_fourth, null);
		initView(rootView);
		return rootView;
	}
	
	/**
	 * getActivity supplies the context for loading each animation, so this needs onCreateView to
	 * have run and the fragment to be attached.
	 */
	@Override
	public void startAnimation() {
		// Reuses the third page's left-in resource; one instance started on the text, right phone,
		// line and button keeps the four in step.
		Animation animation_text = AnimationUtils.loadAnimation(getActivity(), R.anim.yk_anim_third_leader_left_in);
		mTv_text.startAnimation(animation_text);
		mIv_rightPhone.startAnimation(animation_text);
		mIv_line.startAnimation(animation_text);
		mBtn_open.startAnimation(animation_text);

		Animation animation_leftphone = AnimationUtils.loadAnimation(getActivity(), R.anim.yk_anim_fourth_leader_left_phone);
		mIv_leftPhone.startAnimation(animation_leftphone);

		// Both heads share one instance, so they animate together.
		Animation animation_head = AnimationUtils.loadAnimation(getActivity(), R.anim.yk_anim_fourth_leader_head);
		mIv_smallHead.startAnimation(animation_head);
		mIv_bigHead.startAnimation(animation_head);

		// The fast fade is shared by the first white line and the first blue line.
		Animation animation_whiteLineOne = AnimationUtils.loadAnimation(getActivity(), R.anim.yk_anim_fourth_leader_alpha_fast);
		mIv_whiteLineOne.startAnimation(animation_whiteLineOne);
		mIv_blueLineOne.startAnimation(animation_whiteLineOne);

		// One slow fade drives the remaining lines and all three points at once.
		Animation animation_water = AnimationUtils.loadAnimation(getActivity(), R.anim.yk_anim_fourth_leader_alpha_slow);
		mIv_whiteLineTwo.startAnimation(animation_water);
		mIv_blueLineTwo.startAnimation(animation_water);
		mIv_blueLineThree.startAnimation(animation_water);
		mIv_blueLineFour.startAnimation(animation_water);
		mIv_pointOne.startAnimation(animation_water);
		mIv_pointTwo.startAnimation(animation_water);
		mIv_pointThree.startAnimation(animation_water);

		// The page-index animation uses the same resource as every other guide page.
		Animation animation_fourIndex = AnimationUtils.loadAnimation(getActivity(), R.anim.yk_anim_leader_bottom_index);
		mIv_fourthIndex.startAnimation(animation_fourIndex);
	}
}

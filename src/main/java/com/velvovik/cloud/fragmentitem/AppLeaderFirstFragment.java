package com.velvovik.cloud.fragmentitem;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;

public class AppLeaderFirstFragment extends AnimationFragment{

    private ImageView mIv_logo,mIv_hand,mIv_firstIndex;
    private TextView mTv_jump, mTv_copyright;

    /**
     * Looks up the views by id and wires the skip action; it must run before startAnimation, which
     * uses these fields.
     */
    private void initView(View rootView){
        mIv_logo = (ImageView) rootView.findViewById(R.id.app_leader_first_img_4);
        mIv_hand = (ImageView) rootView.findViewById(R.id.app_leader_first_img_5);
		mIv_firstIndex = (ImageView) rootView.findViewById(R.id.app_leader_first_index);
        mTv_jump = (TextView) rootView.findViewById(R.id.app_leader_first_jump_tv);
		mTv_copyright = (TextView)rootView.findViewById(R.id.app_leader_copyright_tv);

        mTv_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(getActivity());
            }
        });
		showCopyright(mTv_copyright);
    }
    
    /**
     * Runs after onCreateView, so the animated views are already bound when startAnimation uses
     * them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
		//启动动画
    	startAnimation();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned view is attached by the fragment framework.
        View rootView = inflater.inflate(R.layout.yk_fragment_app_leader_first, null);
        initView(rootView);
        return rootView;
    }
    
    @Override
	public void startAnimation() {
		// Each view gets its own Animation object loaded from a separate resource.
		Animation animation_logo = AnimationUtils.loadAnimation(getActivity(), R.anim.yk_anim_first_leader_logo);
		mIv_logo.startAnimation(animation_logo);
		
		Animation animation_hand = AnimationUtils.loadAnimation(getActivity(), R.anim.yk_anim_first_leader_hand);
		mIv_hand.startAnimation(animation_hand);
		
		Animation animation_bottom_index = AnimationUtils.loadAnimation(getActivity(), R.anim.yk_anim_leader_bottom_index);
		mIv_firstIndex.startAnimation(animation_bottom_index);
	}
}

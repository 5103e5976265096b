/*
 * Animates a view's layout width and height in a straight line from the start values to the end
 * values over 300 ms. It rewrites the view's LayoutParams on each frame and requests layout.
 */
package com.velvovik.cloud.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {

	private float mFromHeight, mToHeight, mFromWidth, mToWidth;

	private View mView;
	private boolean isAnimationEnd;

	public ResizeAnimation(View v, float fromWidth, float fromHeight,
			float toWidth, float toHeight) {
		mToHeight = toHeight;
		mToWidth = toWidth;
		mFromHeight = fromHeight;
		mFromWidth = fromWidth;
		mView = v;
		setDuration(300);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (isAnimationEnd) {
			return;
		}
		// Example: from 200 to 300 px at interpolatedTime 0.5 gives 250 px. Values are truncated
		// to int.
		float height = (mToHeight - mFromHeight) * interpolatedTime
				+ mFromHeight;
		float width = (mToWidth - mFromWidth) * interpolatedTime + mFromWidth;
		ViewGroup.LayoutParams p = mView.getLayoutParams();
		p.height = (int) height;
		p.width = (int) width;
		mView.requestLayout();
	}

	@Override
	public void setAnimationListener(final Animation.AnimationListener listener) {
		// Wraps the caller's listener so that isAnimationEnd is set before it is called. After the
		// end callback, any further applyTransformation calls leave the size alone.
		super.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationRepeat(Animation animation) {
				listener.onAnimationRepeat(animation);
			}

			@Override
			public void onAnimationStart(Animation animation) {
				isAnimationEnd = false;
				listener.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimationEnd = true;
				listener.onAnimationEnd(animation);
			}
		});
	}

}

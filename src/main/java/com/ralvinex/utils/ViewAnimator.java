package com.ralvinex.utils;

import android.view.View;
import android.view.animation.Animation;

final class ViewAnimator {
	/**
	 * Turns v about its Y axis from fromDegrees to 0 over ms; at 0 degrees this is only a timed
	 * step that ends in listener.
	 */
	static void animate(View v, float fromDegrees, Animation.AnimationListener listener, long ms) {
		Rotate3dAnimation animation = new Rotate3dAnimation(fromDegrees, 0f, v.getWidth() / 2f,
				v.getHeight() / 2f, true);
		animation.setDuration(ms);
		animation.setAnimationListener(listener);
		v.startAnimation(animation);
	}
}

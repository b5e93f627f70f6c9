/*
 * Listens to the float ball's settling animation and, when it ends, schedules the fade on
 * FloatView's handler; since it goes there, a touch or hide cancels it.
 */
package com.ralvinex.utils;

import android.view.animation.Animation;

final class FloatRotateEndListener implements Animation.AnimationListener {
	final FloatView floatView;

	FloatRotateEndListener(FloatView parent) {
		this.floatView = parent;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// The icon fades three seconds after it settles.
		floatView.handler.postDelayed(new AlphaResetRunnable(floatView), 3000L);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
}

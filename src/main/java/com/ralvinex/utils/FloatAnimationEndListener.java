/*
 * Listens to a float ball animation and, once it ends, hands control back to FloatView's handler;
 * the start and repeat events are ignored.
 */
package com.ralvinex.utils;

import android.view.animation.Animation;

final class FloatAnimationEndListener implements Animation.AnimationListener {
	final FloatView floatView;

	FloatAnimationEndListener(FloatView parent) {
		this.floatView = parent;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Shows the picked icon, then 900 swings it in.
		floatView.floatImage.setImageDrawable(floatView.backgroundDrawable);
		floatView.handler.sendEmptyMessage(900);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
}

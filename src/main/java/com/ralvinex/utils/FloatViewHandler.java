/*
 * Handles float view messages on the handler's thread. Messages 50, 100 and 150 each pick a
 * background drawable and then start a 200 ms ViewAnimator run on floatImage. Message 500 dims the
 * image, and 900 starts a 1000 ms run only when offsetX is 0. Any other code is ignored.
 */
package com.ralvinex.utils;

import android.os.Handler;
import android.os.Message;

final class FloatViewHandler extends Handler {
	final FloatView floatView;

	FloatViewHandler(FloatView parent) {
		this.floatView = parent;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 50:
			// Message 50 takes floatDrawable, 100 takes leftDrawable and 150 takes rightDrawable;
			// the field is set before the animation starts.
			this.floatView.backgroundDrawable = this.floatView.floatDrawable;
			ViewAnimator.animate(this.floatView.floatImage, 0.0f,
					new FloatAnimationEndListener(this.floatView),
					200L);
			return;
		case 100:
			this.floatView.backgroundDrawable = this.floatView.leftDrawable;
			ViewAnimator.animate(this.floatView.floatImage, 0.0f,
					new FloatAnimationEndListener(this.floatView),
					200L);
			return;
		case 150:
			this.floatView.backgroundDrawable = this.floatView.rightDrawable;
			ViewAnimator.animate(this.floatView.floatImage, 0.0f,
					new FloatAnimationEndListener(this.floatView),
					200L);
			return;
		case 500:
			// ImageView.setAlpha(int) works on a 0 to 255 scale, so 80 leaves about a third of
			// full opacity (80 / 255 ≈ 0.31).
			this.floatView.floatImage.setAlpha(80);
			return;
		case 900:
			if (this.floatView.offsetX == 0) {
				ViewAnimator
						.animate(
								this.floatView.floatImage,
								90.0f,
								new FloatRotateEndListener(this.floatView),
								1000L);
				return;
			}
			return;
		default:
		}
	}
}

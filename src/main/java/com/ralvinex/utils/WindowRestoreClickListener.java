/*
 * Click handler that swaps the float view's menu back to its icon, interrupts a running animThread
 * and schedules message 500 on the view's handler. Any Throwable is swallowed.
 */
package com.ralvinex.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

final class WindowRestoreClickListener implements View.OnClickListener {
	final FloatView floatView;

	WindowRestoreClickListener(FloatView parent) {
		this.floatView = parent;
	}

	public final void onClick(View view) {
		try {
			// The swap runs only when the window manager, its params, the menu and the icon all
			// exist. It shows the first entry of frames and sets alpha to 255, fully opaque. The
			// interrupt and the delayed message run either way.
			if (!(this.floatView.windowManager == null
					|| this.floatView.windowParams == null
					|| this.floatView.menuLayout == null || this.floatView.floatImage == null)) {
				this.floatView.removeView(this.floatView.menuLayout);
				this.floatView.floatImage
						.setImageDrawable((Drawable) this.floatView.frames.get(0));
				this.floatView.addView(this.floatView.floatImage);
				this.floatView.visible = false;
				this.floatView.floatImage.setAlpha(255);
				this.floatView.windowManager.updateViewLayout(this.floatView,
						this.floatView.windowParams);
			}
			if (this.floatView.animThread != null && this.floatView.animThread.isAlive()) {
				this.floatView.animThread.interrupt();
			}
			// Fade the icon after three seconds.
			this.floatView.handler.sendEmptyMessageDelayed(500, 3000L);
		} catch (Throwable ignored) {
		}
	}
}

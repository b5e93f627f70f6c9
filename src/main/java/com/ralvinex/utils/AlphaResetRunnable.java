/*
 * Runnable that, when run, sends empty message 500 to the float view's handler.
 */
package com.ralvinex.utils;

final class AlphaResetRunnable implements Runnable {
	final FloatView floatView;

	AlphaResetRunnable(FloatView parent) {
		this.floatView = parent;
	}

	@Override
	public final void run() {
		this.floatView.handler.sendEmptyMessage(500);
	}
}

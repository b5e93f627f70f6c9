package com.dalvolin.ui;

import android.view.View;

/** Makes the pay button clickable again once its delay has passed. */
final class ClickEnableTask implements Runnable {

	private final View view;

	ClickEnableTask(View view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.setClickable(true);
	}
}

/*
 * Click listener that calls FloatLauncher.launch with the context captured at construction and the
 * fixed mode 0, whatever view was clicked.
 */
package com.ralvinex.utils;

import android.content.Context;
import android.view.View;

final class LaunchModeZeroClickListener implements View.OnClickListener {
	final FloatView floatView;
	private final Context context;

	LaunchModeZeroClickListener(FloatView parent, Context context) {
		this.floatView = parent;
		this.context = context;
	}

	public final void onClick(View view) {
		FloatLauncher.launch(this.context, 0);
	}
}

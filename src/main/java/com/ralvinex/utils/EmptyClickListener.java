/*
 * Click listener whose onClick does nothing, so clicks on its view have no effect.
 */
package com.ralvinex.utils;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
	final FloatView floatView;

	EmptyClickListener(FloatView parent) {
		this.floatView = parent;
	}

	public final void onClick(View view) {
	}
}

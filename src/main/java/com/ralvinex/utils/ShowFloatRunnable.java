/*
 * Deferred step that shows the float window over an activity, skipped if the activity is already
 * finishing when it runs.
 */
package com.ralvinex.utils;

import android.app.Activity;

final class ShowFloatRunnable implements Runnable {
	final ActivityLifecycleListener listener;
	private final Activity activity;

	ShowFloatRunnable(ActivityLifecycleListener listener, Activity activity) {
		this.listener = listener;
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (!activity.isFinishing()) {
			listener.anchor.showFloatWindow(activity);
		}
	}
}

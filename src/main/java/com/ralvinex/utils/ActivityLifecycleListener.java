/*
 * Shows and hides the float window as activities come and go, only while
 * BaseAnchorImpl.isApplicationFloat is set. A resume schedules a ShowFloatRunnable 300 ms later on
 * the shared delayedHandler. A pause cancels whatever is pending there and then hides the window.
 * The other callbacks do nothing.
 */
package com.ralvinex.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
	final BaseAnchorImpl anchor;

	ActivityLifecycleListener(BaseAnchorImpl baseAnchorImpl) {
		this.anchor = baseAnchorImpl;
	}

	@Override
	public final void onActivityCreated(Activity activity,
			Bundle bundle) {
	}

	@Override
	public final void onActivityStarted(Activity activity) {
	}

	@Override
	public final void onActivityResumed(Activity activity) {
		if (BaseAnchorImpl.isApplicationFloat) {
			BaseAnchorImpl.delayedHandler.postDelayed(new ShowFloatRunnable(this, activity), 300L);
		}
	}

	@Override
	public final void onActivityPaused(Activity activity) {
		if (BaseAnchorImpl.isApplicationFloat) {
			// The null token removes every pending callback and message, so a show scheduled by a
			// resume less than 300 ms earlier cannot fire after this hide.
			BaseAnchorImpl.delayedHandler.removeCallbacksAndMessages(null);
			anchor.hideFloatWindow(activity);
		}
	}

	@Override
	public final void onActivityStopped(Activity activity) {
	}

	@Override
	public final void onActivitySaveInstanceState(Activity activity,
			Bundle bundle) {
	}

	@Override
	public final void onActivityDestroyed(Activity activity) {
	}
}

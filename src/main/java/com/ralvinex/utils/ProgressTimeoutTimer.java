/*
 * A 30000 ms (30 second) countdown whose finish zeroes YpfUtils.progressNum and dismisses the
 * progress display.
 */
package com.ralvinex.utils;

import android.os.CountDownTimer;

final class ProgressTimeoutTimer extends CountDownTimer {
	ProgressTimeoutTimer() {
		super(30000L, 30000L);
	}
	
	@Override
	public final void onTick(long millisUntilFinished) {
	}
	
	@Override
	public final void onFinish() {
		YpfUtils.progressNum = 0;
		YpfUtils.dismissProgress();
	}
}

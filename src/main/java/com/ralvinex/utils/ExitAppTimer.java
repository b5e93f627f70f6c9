/*
 * Countdown of 900000 ms (15 minutes) whose finish stops the exit timer through YpfUtils and then
 * exits the app.
 */
package com.ralvinex.utils;

import android.os.CountDownTimer;

final class ExitAppTimer extends CountDownTimer {
	ExitAppTimer() {
		super(900000L, 900000L);
	}

	@Override
	public final void onTick(long millisUntilFinished) {
	}

	@Override
	public final void onFinish() {
		YpfUtils.stopExitAppTimer();
		YpfUtils.exitApp(YpfUtils.getCurrentContext());
	}
}

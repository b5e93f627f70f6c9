package com.dalvolin.pay2;

import android.os.CountDownTimer;

/**
 * Closes the loading dialog when no reply has come within 20 s (longer than the request's 10 s
 * connect + 10 s read timeouts), e.g. for a request that returns without a message.
 */
final class ResetCountdown extends CountDownTimer {

	ResetCountdown() {
		super(20000, 1000);
	}

	@Override
	public final void onTick(long millisUntilFinished) {
	}

	@Override
	public final void onFinish() {
		LoadingManager.showCount = 0;
		LoadingManager.dismissLoading();
	}
}

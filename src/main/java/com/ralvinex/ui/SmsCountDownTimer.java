package com.ralvinex.ui;

import android.os.CountDownTimer;

/**
 * The 60 s wait on BindPhoneActivity's "get code" button after a code was sent.
 */
final class SmsCountDownTimer extends CountDownTimer {
	private final BindPhoneActivity activity;

	SmsCountDownTimer(BindPhoneActivity activity) {
		super(60000L, 1000L);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		activity.getCodeView.setText((int) (millisUntilFinished - 100) / 1000 + "s");
	}

	@Override
	public void onFinish() {
		activity.getCodeView.setText("重新获取");
		activity.getCodeView.setEnabled(true);
	}
}

/*
 * Base for the SDK's activities. On create it records each one as YpfUtils.currentTopActivity and
 * pushes it on the YpfUtils stack, popping it on destroy. It hides the float window on every
 * resume and brackets each visible period with CrashReporter start and end session calls.
 */
package com.ralvinex.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.game.sdk.core.CrashReporter;
import com.game.sdk.core.SdkManager;
import com.ralvinex.utils.YpfUtils;

public abstract class BaseFragmentActivity extends FragmentActivity {
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YpfUtils.currentTopActivity = this;
		YpfUtils.addToStack(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CrashReporter.endSession(this);
	}
	protected void onResume() {
		super.onResume();
		SdkManager.hideFloatWindow(this);
		CrashReporter.startSession(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		YpfUtils.popFromStack(this);
	}
}

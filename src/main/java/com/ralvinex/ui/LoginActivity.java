/*
 * Puts LoginFragment full screen and turns the back key into a cancelled login: loginCallback gets
 * code 1003 before the screen closes.
 */
package com.ralvinex.ui;

import android.os.Bundle;

import com.game.sdk.model.LoginInfo;
import com.ralvinex.fragment.LoginFragment;
import com.ralvinex.utils.BaseAnchorImpl;

/**
 * Hosts LoginFragment for BaseAnchorImpl.login and changeAccount. Back cancels the login (1003).
 */
public class LoginActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation; after a configuration change the fragment manager restores
		// LoginFragment itself, so replacing again would build a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new LoginFragment()).commit();
		}
	}

	@Override
	public void onBackPressed() {
		LoginInfo info = new LoginInfo();
		info.setResultCode(1003);
		if (BaseAnchorImpl.loginCallback != null) {
			BaseAnchorImpl.loginCallback.onLogin(info);
		}
		finish();
	}
}

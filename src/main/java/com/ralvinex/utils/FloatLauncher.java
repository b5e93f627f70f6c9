/*
 * Carries out the float menu entries. Modes 0 and 1 open an account screen; mode 2 ends the
 * session locally and leaves reopening login to the game.
 */
package com.ralvinex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralvinex.ui.AccountSecurityActivity;
import com.ralvinex.ui.UserCenterActivity;

final class FloatLauncher {
	/**
	 * The float menu's entries: 0 user centre, 1 account security, 2 switch account (the game's
	 * handler gets what=1 and opens login again).
	 */
	static void launch(Context context, int mode) {
		Intent intent;
		switch (mode) {
		case 0:
			intent = new Intent(context, UserCenterActivity.class);
			break;
		case 1:
			intent = new Intent(context, AccountSecurityActivity.class);
			intent.putExtra("phone", PreferenceUtils.getPhone(context));
			break;
		case 2:
			// Clearing isLogin first lets the game's login call, prompted by what=1, open the
			// login screen instead of returning 1001 at once.
			BaseAnchorImpl.isLogin = false;
			PreferenceUtils.setHasChangeAccount(context, "Y");
			FloatWindowManager.getInstance().hide();
			if (BaseAnchorImpl.mHandler != null) {
				BaseAnchorImpl.mHandler.sendEmptyMessage(1);
			}
			return;
		default:
			return;
		}
		// A context that is not an activity has no task to start into, so the new-task flag is
		// needed.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}

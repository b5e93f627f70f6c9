package com.dalvolin.pay2;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Swallows the back key while the loading dialog shows, in line with setCancelable(false). */
final class BackKeyListener implements DialogInterface.OnKeyListener {

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
}

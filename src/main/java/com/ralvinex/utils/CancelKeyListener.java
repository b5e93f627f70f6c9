/*
 * Dialog key listener that turns the back key into a cancel of all queued progress actions.
 */
package com.ralvinex.utils;

import android.content.DialogInterface;
import android.view.KeyEvent;

import java.util.ArrayList;

final class CancelKeyListener implements DialogInterface.OnKeyListener {
	public final boolean onKey(DialogInterface dialogInterface, int keyCode,
			KeyEvent keyEvent) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// On back, pending actions move into actionCancelStack, which is created or cleared
			// first. Then actionStack is nulled, progressNum is zeroed and the progress is
			// dismissed. Returning true consumes the key, while other keys return false so the
			// dialog handles them.
			if (YpfUtils.actionCancelStack == null) {
				YpfUtils.actionCancelStack = new ArrayList<>();
			} else {
				YpfUtils.actionCancelStack.clear();
			}
			if ((YpfUtils.actionStack != null) && (YpfUtils.actionStack.size() > 0)) {
				YpfUtils.actionCancelStack.addAll(YpfUtils.actionStack);
				YpfUtils.actionStack.clear();
			}
			YpfUtils.progressNum = 0;
			YpfUtils.actionStack = null;
			YpfUtils.dismissProgress();
			return true;
		default:
			return false;
		}
	}
}

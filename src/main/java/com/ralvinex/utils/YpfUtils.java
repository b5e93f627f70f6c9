package com.ralvinex.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Process;

import com.ralvinex.net.NetAction;

import java.util.ArrayList;

/**
 * The SDK screens' stack and the one progress dialog shared by the login requests: each
 * showProgress raises progressNum, each dismissProgress lowers it, and the dialog closes at zero.
 */
public final class YpfUtils {
	public static Activity currentTopActivity;
	static ArrayList<Activity> stack;
	static ArrayList<NetAction> actionStack;
	/** Actions whose progress was cancelled with back; their replies are dropped once. */
	public static ArrayList<NetAction> actionCancelStack;
	static int progressNum;
	static Dialog progressDialog;
	static CountDownTimer progressTimer;
	static CountDownTimer exitAppTimer;

	public static void addToStack(Activity activity) {
		if (stack == null) {
			stack = new ArrayList<>();
		}
		stack.add(activity);
	}

	public static void popFromStack(Activity activity) {
		if (stack == null) {
			return;
		}
		stack.remove(activity);
		if (currentTopActivity == activity) {
			currentTopActivity = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		}
	}

	static Context getCurrentContext() {
		if (currentTopActivity != null && !currentTopActivity.isFinishing()) {
			return currentTopActivity;
		}
		if (stack != null && stack.size() > 0) {
			return stack.get(stack.size() - 1);
		}
		return BaseAnchorImpl.sAppContext;
	}

	/**
	 * Shows the progress dialog for a request over the current SDK screen; without a live screen
	 * nothing is shown or counted. It closes itself after 30 s.
	 */
	public static void showProgress(NetAction action) {
		Context context = getCurrentContext();
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		Activity activity = (Activity) context;
		if (actionStack == null) {
			actionStack = new ArrayList<>();
		}
		actionStack.add(action);
		progressNum++;
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		progressTimer = new ProgressTimeoutTimer();
		progressTimer.start();
		try {
			if (progressDialog == null) {
				progressDialog = LoadingDialogUtils.createLoadingDialog(activity, null);
				progressDialog.setCancelable(false);
				progressDialog.setOnKeyListener(new CancelKeyListener());
				progressDialog.setOwnerActivity(activity);
			}
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		} catch (Exception e) {
			// A window that cannot be shown leaves only the count.
		}
	}

	public static void dismissProgress() {
		progressNum--;
		if (progressNum > 0) {
			return;
		}
		progressNum = 0;
		if (actionStack != null) {
			actionStack.clear();
		}
		try {
			if (progressDialog != null) {
				Activity owner = progressDialog.getOwnerActivity();
				if (owner != null && !owner.isFinishing()) {
					progressDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared even when the owner was finishing, so the next show builds a new dialog.
		progressDialog = null;
	}

	static void stopExitAppTimer() {
		if (exitAppTimer != null) {
			exitAppTimer.cancel();
			exitAppTimer = null;
		}
	}

	static void exitApp(Context context) {
		if (stack != null) {
			for (Activity activity : new ArrayList<>(stack)) {
				activity.finish();
			}
		}
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		Process.killProcess(Process.myPid());
	}
}

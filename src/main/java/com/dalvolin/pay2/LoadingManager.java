/*
 * showLoading walks up to the top-level parent of the current activity, records the event, raises
 * the count, restarts the reset timer and shows the dialog, building it on first use. The dialog
 * reference is dropped whenever the count returns to zero, so the next showLoading builds a fresh
 * dialog owned by whichever activity is then current.
 */
package com.dalvolin.pay2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dalvolin.net.ApiEvent;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ScreenUtils;
import com.ralvinex.utils.StringUtils;

import java.util.ArrayList;

/**
 * Keeps one shared loading dialog with a count. Each showLoading raises showCount, each
 * dismissLoading lowers it, and the dialog closes at zero.
 */
public class LoadingManager {
	/**
	 * Fallback source for getCurrentActivity, in which the last element counts as the top.
	 */
	private static ArrayList<Activity> activityStack = null;
	public static Activity currentActivity = null;
	private static CountDownTimer timer = null;
	/**
	 * Only one countdown runs at a time, because each increment cancels the previous one.
	 */
	private static CountDownTimer loadingTimer = null;
	static ArrayList<ApiEvent> resultList = null;
	/**
	 * Events for which a dialog was requested; this class only adds to the list.
	 */
	static ArrayList<ApiEvent> pendingResults = null;
	/**
	 * Stays at zero or above, because dismissLoading clamps any drop below one back to zero.
	 */
	static int showCount = 0;

	private static Dialog loadingDialog = null;

	private static DialogInterface.OnKeyListener keyListener = new BackKeyListener();

	/**
	 * Prefers the explicitly set activity while it is not finishing; otherwise it returns the last
	 * stacked activity, or null when the stack is null or empty.
	 */
	public static Activity getCurrentActivity() {
		if (currentActivity != null && !currentActivity.isFinishing()) {
			return currentActivity;
		}
		Activity activity = null;
		if (activityStack != null && activityStack.size() > 0) {
			activity = activityStack.get(-1 + activityStack.size());
		}
		return activity;
	}

	public static void showLoading(ApiEvent event) {
		Activity activity = getCurrentActivity();
		// Counts without showing, so the later dismissLoading for this request leaves the count of
		// the others.
		if (activity == null || activity.isFinishing()) {
			incrementLoading();
			return;
		}
		// Walks up to the outermost parent, so an embedded child activity is never used as the
		// dialog owner.
		while (activity.getParent() != null) {
			activity = activity
					.getParent();
		}
		addPendingResult(event);
		incrementLoading();
		showLoadingDialog(activity);
	}
	
	/**
	 * Builds the dialog only when none exists, so a later call with another activity reuses the
	 * old owner until dismissLoading clears it. Nothing is shown if the dialog is already visible
	 * or its owner is missing or finishing, and any exception is swallowed.
	 */
	@SuppressWarnings("deprecation")
	public static void showLoadingDialog(Activity activity) {
		try {
			if (loadingDialog == null) {
				LinearLayout layout = null;
				TextView waitText = null;
				
				String textString = "";
				ImageView waitImage1 = null;

				LinearLayout.LayoutParams params = null;

				layout = new LinearLayout(activity);
				layout.setLayoutParams(new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				layout.setGravity(Gravity.CENTER);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setMinimumWidth(ScreenUtils.getScreenWidth(activity));
				layout.setMinimumHeight(ScreenUtils.getScreenHeight(activity));
				
				waitImage1 = new ImageView(activity);
				params = new LinearLayout.LayoutParams(DensityUtil.dpToPx(activity, 60),DensityUtil.dpToPx(activity, 30));
				params.setMargins(ScreenUtils.getScreenHeight(activity),
						ScreenUtils.getNavigationBarHeight(activity),
						ScreenUtils.getScreenHeight(activity),
						ScreenUtils.getNavigationBarHeight(activity));
				waitImage1.setLayoutParams(params);
				waitImage1.setImageResource(ResourceUtils.getResId(activity, "drawable", "com_xy_xysdk_iv_bg"));

				waitText = new TextView(activity);
				params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(0, ScreenUtils.getStatusBarHeight(activity),0, ScreenUtils.getNavigationBarHeight(activity));
				params.gravity = Gravity.CENTER;
				waitText.setLayoutParams(params);
				waitText.setTextColor(Color.parseColor("#616161"));
				waitText.setTextSize(15);
				waitText.setText("正在加载中。。。");
				waitText.setGravity(Gravity.CENTER);

				layout.addView(waitImage1);
				layout.addView(waitText);
				
				// Spins the image around its own centre once every 1.5 seconds, repeating forever.
				RotateAnimation anim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				anim.setRepeatCount(Animation.INFINITE);
				anim.setDuration(1500);
				anim.setInterpolator(new LinearInterpolator());
				waitImage1.startAnimation(anim);
				
				if(!StringUtils.isEmpty(textString))waitText.setText(textString);
				Dialog dlg = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dlg.setCancelable(true);
				dlg.setContentView(layout);
				loadingDialog = dlg;
				// setCancelable(false) overrides the true set just above, so the Back key and
				// outside taps cannot close the dialog; key events go to BackKeyListener.
				loadingDialog.setCancelable(false);
				loadingDialog.setOwnerActivity(activity);
				loadingDialog.setOnKeyListener(keyListener);
			}

			if (loadingDialog == null) {
				return;
			}
			if (loadingDialog.isShowing()) {
				return;
			}

			Activity ownActivity = loadingDialog.getOwnerActivity();
			if (ownActivity == null) {
				return;
			}

			if (ownActivity.isFinishing()) {
				return;
			}
			
			loadingDialog.show();

		} catch (Exception e) {
			return;
		}
	}

	/**
	 * A null event only makes sure the list exists.
	 */
	public static void addPendingResult(ApiEvent event) {
		if (pendingResults == null) {
			pendingResults = new ArrayList();
		}
		if (event != null) {
			pendingResults.add(event);
			return;
		}

	}

	public static void startLoadingTimer() {
		if (loadingTimer != null) {
			loadingTimer.cancel();
			loadingTimer = null;
		}
		loadingTimer = new ResetCountdown();
		loadingTimer.start();
	}

	private static void incrementLoading() {
		startLoadingTimer();
		showCount = 1 + showCount;
	}

	private static void decrementLoading() {
		showCount = -1 + showCount;
	}

	/**
	 * Clamping to zero means extra dismiss calls cannot leave a debt; for example, with a count of
	 * 2, three dismisses end at 0 rather than -1.
	 */
	public static void dismissLoading() {
		decrementLoading();
		if (showCount > 0) {
			return;
		}
		showCount = 0;
		try {
			if (loadingDialog != null) {
				Activity ownActivity = loadingDialog.getOwnerActivity();
				if (ownActivity != null && !ownActivity.isFinishing()) {
					loadingDialog.dismiss();
				}
			}
			// Cleared even when the owner was finishing and dismiss was skipped, so the next show
			// builds a new dialog.
			loadingDialog = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Builds a full-screen translucent loading dialog in code, with no layout file. It holds a
 * vertical, centred LinearLayout with a spinning image above a grey line of text. The dialog is
 * returned unshown, and the caller decides when to show and dismiss it.
 */
package com.ralvinex.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolin.pay2.DensityUtil;

public final class LoadingDialogUtils {

	public static Dialog createLoadingDialog(Context context, String text) {
		LinearLayout dialogLinearLayout = new LinearLayout(context);
		dialogLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		dialogLinearLayout.setGravity(Gravity.CENTER);
		dialogLinearLayout.setOrientation(LinearLayout.VERTICAL);
		// A minimum width and height equal to the screen size make the container fill the
		// fullscreen dialog, so Gravity.CENTER puts the image and text in the middle of the
		// screen.
		dialogLinearLayout.setMinimumWidth(ScreenUtils.getScreenWidth(context));
		dialogLinearLayout.setMinimumHeight(ScreenUtils.getScreenHeight(context));

		ImageView imageView = new ImageView(context);
		// The image is 60 by 30 dp, turned into pixels by DensityUtil for the device density.
		LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(
				DensityUtil.dpToPx(context, 60.0f), 
				DensityUtil.dpToPx(context, 30.0f));
		paramsImage.setMargins(ScreenUtils.getScreenHeight(context), ScreenUtils.getNavigationBarHeight(context), 
		        ScreenUtils.getScreenHeight(context), ScreenUtils.getNavigationBarHeight(context));

		imageView.setLayoutParams(paramsImage);
		// The drawable is found by its resource name at run time through ResourceUtils rather than
		// by a generated R field.
		imageView.setImageResource(ResourceUtils.getResId(context, "drawable",
				"com_xy_xysdk_iv_bg"));

		TextView tipTextView = new TextView(context);
		LinearLayout.LayoutParams paramsLoading = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsLoading.setMargins(0, ScreenUtils.getStatusBarHeight(context), 0, ScreenUtils.getNavigationBarHeight(context));
		paramsLoading.gravity = Gravity.CENTER;
		tipTextView.setLayoutParams(paramsLoading);
		tipTextView.setTextColor(Color.parseColor("#616161"));
		tipTextView.setTextSize(15.0f);
		tipTextView.setText("正在加载中。。。");
		tipTextView.setGravity(Gravity.CENTER);

		dialogLinearLayout.addView(imageView);
		dialogLinearLayout.addView(tipTextView);

		// Pivots of 0.5 RELATIVE_TO_SELF spin the image about its own centre rather than its
		// top-left corner.
		RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, 
		        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// The spin never stops by itself. One turn per 1500 ms with a
		// linear interpolator gives a steady 0.24 degrees per ms (360 / 1500).
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setDuration(1500L);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		// 开始动画
		imageView.startAnimation(rotateAnimation);

		// Text that StringUtils.isEmpty accepts keeps the default loading message set above; any
		// other text replaces it.
		if (!StringUtils.isEmpty(text)) {
			tipTextView.setText(text);
		}
		Dialog loadingDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// Being cancelable lets the back key dismiss the dialog.
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(dialogLinearLayout);
		return loadingDialog;
	}
}

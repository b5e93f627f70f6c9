package com.miletra.univeralsdk;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 全屏对话框中打开网页, 返回键关闭
 */
public class WebViewUtil {
	/**
	 * Builds a full-screen dialog without a title bar around a WebView, on the UI thread, so it
	 * can be called from any thread.
	 */
	public static void OpenWebView(final Activity activity, final String url) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
				WebView webView = new WebView(activity);
				webView.getSettings().setJavaScriptEnabled(true);
				// With a WebViewClient set, links open inside this WebView rather than being
				// handed to another app.
				webView.setWebViewClient(new WebViewClient());
				dialog.setContentView(webView);
				webView.loadUrl(url);
				dialog.show();
			}
		});
	}
}

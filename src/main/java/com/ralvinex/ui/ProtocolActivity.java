/*
 * Shows the user agreement page at the API base URL plus "/protocol" in a full-screen WebView.
 */
package com.ralvinex.ui;

import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvolin.net.ApiConfig;

//用户协议
public class ProtocolActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// With a WebViewClient set, links the page follows load inside this WebView instead of
		// going to a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		webView.loadUrl(ApiConfig.getBaseUrl() + "/protocol");
	}
}

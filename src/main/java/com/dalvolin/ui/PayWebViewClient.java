/*
 * Steers page loads inside the pay WebView. Links with the weixin, alipayqr, alipays or mqqapi
 * scheme are opened as a VIEW intent, and the activity then closes. On the WeChat or Alipay web
 * page, with the matching header flag set to "1", other links are reloaded with a Referer header.
 * All remaining links get default handling. The page start, finish and error hooks only defer to
 * the base class.
 */
package com.dalvolin.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvinex.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

final class PayWebViewClient extends WebViewClient {

    final PayCenterActivity activity;

    PayWebViewClient(PayCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // App schemes are handed to the installed payment client.
        if (url.startsWith("weixin:") || url.startsWith("alipayqr:") || url.startsWith("alipays:") || url.startsWith("mqqapi:")) {
            try {
                // This re-enables the WeChat web branch in PayHandler, which cleared the flag
                // before loading.
                activity.sdkEnabled = true;
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                activity.startActivity(intent);
                // The activity finishes only when the intent was started. If startActivity throws,
                // the activity stays open.
                activity.finish();
                return true;
            } catch (ActivityNotFoundException e) {
                ToastUtils.showShortToast(activity, "请检查是否安装客户端");
                return true;
            } catch (Exception e) {
                return true;
            }
        }
        // webPayPage 2 is set by the WeChat web branch. With use_wx_header unset or not "1", the
        // link falls through to default handling.
        if (activity.webPayPage == 2) {
            if (TextUtils.equals(activity.actionTargets.get("use_wx_header"), "1")) {
                Map<String, String> extraHeaders = new HashMap<>();
                // An empty payUrlBase falls back to a fixed example host as the Referer.
                extraHeaders.put("Referer", PayCenterActivity.payUrlBase.equals("") ? "http://pay3.payment.example" : PayCenterActivity.payUrlBase);
                view.loadUrl(url, extraHeaders);
                return true;
            }
        } else if (activity.webPayPage == 3 && TextUtils.equals(activity.actionTargets.get("use_ali_header"), "1")) {
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", PayCenterActivity.payUrlBase.equals("") ? "http://pay3.payment.example" : PayCenterActivity.payUrlBase);
            view.loadUrl(url, extraHeaders);
            return true;
        }
        // Reached for ordinary links, or when no header rule applies.
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}

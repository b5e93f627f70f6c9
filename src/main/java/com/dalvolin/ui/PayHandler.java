/*
 * Runs on the activity's handler and routes pay messages by their what value: 4 opens the QQ web
 * page, 2 dispatches WeChat pay by weixinType, 3 dispatches Alipay by alipayType, and 1 reports
 * the pay result. The web branches share one WebView and container held on the activity. The web
 * branches also reuse the activity's web setup methods, and the URL comes from
 * PayManager.buildPayUrl with an action taken from actionTargets. Unknown what values are ignored.
 */
package com.dalvolin.ui;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dalvolin.pay.PayManager;
import com.dalvolin.pay2.SessionStore;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

final class PayHandler extends Handler {

	final PayCenterActivity activity;

	PayHandler(PayCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		LinearLayout.LayoutParams lp;
		switch (msg.what) {

		case 4: // QQ wallet web pay
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// The WebView is created once and reused on later messages.
			if (activity.webViewHolder == null) {
				activity.webViewHolder = new WebView(activity);
			}
			activity.webViewHolder.setLayoutParams(lp);
			// The container is looked up only the first time, so the WebView is added to it once
			// and never twice.
			if (activity.clientLayout == null) {
				activity.clientLayout = (LinearLayout) activity.findViewById(ResourceUtils.getResId(activity,"id", "web_layout"));
				activity.clientLayout.addView(activity.webViewHolder);
			}
			// Settings and client are applied on every launch, after the view is in place.
			activity.initWebSettings();
			activity.initWebViewClient();
			ToastUtils.showShortToast(activity, "正在启动支付请稍等。。。");
			String qqUrl = PayManager.getInstance().buildPayUrl(activity, activity.actionTargets.get("qq_action"));
			activity.webViewHolder.loadUrl(qqUrl);
			// Unlike the WeChat and Alipay web branches, this one neither sets webPayPage nor
			// checks sdkEnabled.
			activity.reportSdkSend();
			break;

		case 2: // WeChat pay dispatch
			// The toast only warns; dispatch still goes ahead when WeChat is missing.
			if (!activity.isWeChatInstalled(activity)) {
				ToastUtils.showShortToast(activity, "请检查是否安装客户端");
			}
			switch (PayCenterActivity.weixinType) {
			case 0:
				PayManager.getInstance().payWeixin(activity.payCallback, activity);
				break;
			case 1:
				PayManager.getInstance().payWeixinHfb(activity.payCallback, activity);
				break;
			case 2:
				// sdkEnabled gates a second web launch: it is cleared here and set again by
				// PayWebViewClient when an app scheme link is caught. A repeat message while it is
				// false does nothing.
				if (!activity.sdkEnabled) {
					return;
				}
				activity.sdkEnabled = false;
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				if (activity.webViewHolder == null) {
					activity.webViewHolder = new WebView(activity);
				}
				activity.webViewHolder.setLayoutParams(lp);
				if (activity.clientLayout == null) {
					activity.clientLayout = (LinearLayout) activity.findViewById(ResourceUtils.getResId(activity,"id", "web_layout"));
					activity.clientLayout.addView(activity.webViewHolder);
				}
				activity.initWebSettings();
				activity.initWebViewClient();
				ToastUtils.showShortToast(activity, "正在启动支付请稍等。。。");
				String officialUrl = PayManager.getInstance().buildPayUrl(activity, activity.actionTargets.get("weixin_action"));
				// webPayPage 2 tells PayWebViewClient to check the use_wx_header flag for later
				// page loads.
				activity.webPayPage = 2;
				activity.webViewHolder.loadUrl(officialUrl);
				activity.reportSdkSend();
				break;
			case 5:
				PayManager.getInstance().payWeixinCurrent(activity.payCallback, activity);
				break;
			case 6:
				PayManager.getInstance().payWeixinOfficial(activity.payCallback, activity);
				break;
			default:
				PayManager.getInstance().payWeixin(activity.payCallback, activity);
				break;
			}
			break;

		case 3: // Alipay dispatch
			// Types 0, 3 and any unknown value all go to payAlipay.
			switch (PayCenterActivity.alipayType) {
			case 0:
				PayManager.getInstance().payAlipay(activity);
				break;
			case 1:
				PayManager.getInstance().payHfbAlipay(activity.payCallback, activity);
				break;
			case 2:
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				if (activity.webViewHolder == null) {
					activity.webViewHolder = new WebView(activity);
				}
				activity.webViewHolder.setLayoutParams(lp2);
				if (activity.clientLayout == null) {
					activity.clientLayout = (LinearLayout) activity.findViewById(ResourceUtils.getResId(activity,"id", "web_layout"));
					activity.clientLayout.addView(activity.webViewHolder);
				}
				activity.initWebSettings();
				activity.initWebViewClient();
				ToastUtils.showShortToast(activity, "正在启动支付请稍等。。。");
				String aliWebUrl = PayManager.getInstance().buildPayUrl(activity, activity.actionTargets.get("alipay_action"));
				// webPayPage 3 makes PayWebViewClient check use_ali_header instead.
				activity.webPayPage = 3;
				activity.webViewHolder.loadUrl(aliWebUrl);
				activity.reportSdkSend();
				break;
			case 3:
				PayManager.getInstance().payAlipay(activity);
				break;
			case 5:
				PayManager.getInstance().payAlipayQuick(activity);
				break;
			default:
				PayManager.getInstance().payAlipay(activity);
				break;
			}
			break;

		case 1: // Pay result
			// msg.obj must be non-null here. The pay tasks send 2, so "2" is passed along with the
			// static order id.
			PayManager.getInstance().sendChannelPage(activity, SessionStore.getChannelCode(activity), msg.obj.toString(), PayCenterActivity.orderId);
			break;

		default:
			break;
		}
	}
}

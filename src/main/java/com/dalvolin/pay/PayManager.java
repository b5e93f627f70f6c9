/*
 * Holds one order at a time for the pay screens and turns each user step into a POST to the
 * billing server. prepareOrder stores the order parameters, the pay sites and the signing values.
 * buildPayUrl and the pay* methods then read that stored map, so they must run after it;
 * startPayment builds its own map from PaySdk.initParams instead. The send* methods add a step and
 * an id, report() adds the app id and user id from SessionStore, and post() sends every request to
 * ApiConfig.getBaseUrl(), whatever pay site was stored.
 */
package com.dalvolin.pay;

import android.content.Context;

import com.dalvolin.net.ApiConfig;
import com.dalvolin.net.ApiEvent;
import com.dalvolin.net.RequestSender;
import com.dalvolin.net.ResponseCallback;
import com.dalvolin.pay2.PaySdk;
import com.dalvolin.pay2.SessionStore;
import com.dalvolin.ui.PayCenterActivity;
import com.game.sdk.model.PayArgs;
import com.ralvinex.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the payment requests and funnel reports to the billing server. Every request builds a
 * RequestSender, whose handler binds to the calling thread, so all entries run on the main thread.
 */
public final class PayManager {

	/**
	 * Created lazily by getInstance under the class lock, so every caller shares the order that
	 * prepareOrder stored.
	 */
	private static PayManager instance;

	/**
	 * Set by prepareOrder to the app id from SessionStore.
	 */
	public String key;
	public String signKey;
	/**
	 * Copied from alipayType in prepareOrder; the value 3 makes payAlipay send EVENT_ALIPAY_SUZ
	 * instead of EVENT_ALIPAY.
	 */
	public int signType;

	private Context context;
	private String payUrl;
	private String officialUrl;
	/**
	 * Starts empty, so a pay call made before prepareOrder posts no order fields. prepareOrder
	 * replaces the whole map; it does not merge into it.
	 */
	private HashMap<String, String> requestParams = new HashMap<String, String>();

	/** Replies to reports are not read. */
	private final ResponseCallback<String> ignoreReply = new ResponseCallback<String>() {
		@Override
		public void onResult(ApiEvent apiEvent, String result) {
		}
	};

	public static synchronized PayManager getInstance() {
		if (instance == null) {
			instance = new PayManager();
		}
		return instance;
	}

	/**
	 * Here "id" carries the user id, while the other steps put an order number under "id".
	 */
	public void sendPayOrder(Context ctx, String uid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("step", "order");
		params.put("id", uid);
		report(ctx, params);
	}

	public void sendPayPage(Context ctx, String orderNum) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("step", "page");
		params.put("id", orderNum);
		report(ctx, params);
	}

	public void sendPayPageClose(Context ctx, String orderNum) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("step", "close");
		params.put("id", orderNum);
		report(ctx, params);
	}

	public void sendPayButton(Context ctx, String orderNum, String channel) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("step", "button");
		params.put("id", orderNum);
		params.put("pay_channel", channel);
		report(ctx, params);
	}

	public void sendChannelPage(Context ctx, String channelCode, String payType, String orderId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("step", "channel");
		params.put("id", orderId);
		params.put("channel", channelCode);
		params.put("pay_type", payType);
		report(ctx, params);
	}

	/**
	 * Fills app_id and uid last, so they overwrite any value the caller put under those keys. The
	 * caller's map is changed in place.
	 */
	private void report(Context ctx, HashMap<String, String> params) {
		params.put("app_id", SessionStore.getAppId(ctx));
		params.put("uid", SessionStore.getUid(ctx));
		post(ignoreReply, ApiEvent.EVENT_PAY_REPORT, params);
	}

	/** Asks the server which channels are open for this order; the reply goes to cb. */
	public void startPayment(ResponseCallback<String> cb, Context ctx, String uid) {
		// Built from PaySdk.initParams rather than requestParams, so this call does not depend on
		// prepareOrder. The uid is added as its own key, beside open_uid.
		HashMap<String, String> params = orderParams(ctx, PaySdk.initParams);
		params.put("uid", uid);
		post(cb, ApiEvent.EVENT_PAY_INIT, params);
	}

	/** Keeps the order of the pay centre for the channel requests; sends nothing. */
	public void prepareOrder(Context ctx, PayArgs args, String payUrl, String officialUrl, String privateData,
			int alipayType) {
		// The context is kept so that getPayPhone can read SessionStore later.
		this.context = ctx;
		this.payUrl = payUrl;
		this.officialUrl = officialUrl;
		this.signKey = privateData;
		this.signType = alipayType;
		this.key = SessionStore.getAppId(ctx);
		this.requestParams = orderParams(ctx, args);
	}

	/**
	 * Copies every PayArgs field as it is, nulls included, and adds four SessionStore values.
	 * buildPayUrl later writes a null value as an empty string.
	 */
	private static HashMap<String, String> orderParams(Context ctx, PayArgs args) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pay_rmb", args.amount);
		params.put("app_order_id", args.orderNum);
		params.put("app_user_id", args.passportId);
		params.put("app_user_name", args.userName);
		params.put("notify_uri", args.callBackUrl);
		params.put("open_uid", args.uid);
		params.put("product_id", args.buyId);
		params.put("product_name", args.productName);
		params.put("app_name", args.appName);
		params.put("server_id", args.serverId);
		params.put("server_name", args.serverName);
		params.put("extra", args.extra);
		params.put("app_id", SessionStore.getAppId(ctx));
		params.put("resource_id", SessionStore.getResourceId(ctx));
		params.put("channel", SessionStore.getChannelCode(ctx));
		params.put("imei", SessionStore.getImei(ctx));
		return params;
	}

	/**
	 * Returns the live map, not a copy, so a caller's change shows up in every later pay request.
	 */
	public HashMap<String, String> getRequestParams() {
		return requestParams;
	}

	public String getPayPhone() {
		return SessionStore.getImei(context);
	}

	/** The address a pay WebView loads: pay site + action + the order parameters. */
	public String buildPayUrl(Context ctx, String action) {
		// The first non-empty value wins: payUrl, then officialUrl, then the API base. For
		// example, if payUrl is empty and officialUrl is "O", the base is "O".
		String base = !StringUtils.isEmpty(payUrl) ? payUrl
				: !StringUtils.isEmpty(officialUrl) ? officialUrl : ApiConfig.getBaseUrl();
		StringBuilder sb = new StringBuilder(base).append(action == null ? "" : action).append("?");
		// HashMap gives no fixed order, so parameter order can differ between calls. Each value is
		// URL-encoded as UTF-8, so "a b" becomes "a+b".
		for (Map.Entry<String, String> entry : requestParams.entrySet()) {
			try {
				String val = entry.getValue() == null ? "" : entry.getValue();
				sb.append(entry.getKey()).append("=").append(URLEncoder.encode(val, "UTF-8")).append("&");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Drops the '&' after the last pair. Base "B", action "/x" and {k=v} give "B/x?k=v"; an
		// empty map leaves the URL ending in '?'.
		if (sb.charAt(sb.length() - 1) == '&') {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	public void payAlipay(PayCenterActivity a) {
		// The activity itself receives the reply.
		post(a, signType == 3 ? ApiEvent.EVENT_ALIPAY_SUZ : ApiEvent.EVENT_ALIPAY, requestParams);
	}

	public void payAlipayQuick(PayCenterActivity a) {
		post(a, ApiEvent.EVENT_ALIPAY_QUICK, requestParams);
	}

	public void payHfbAlipay(ResponseCallback<String> cb, Context ctx) {
		post(cb, ApiEvent.EVENT_HFB_ALIPAY, requestParams);
	}

	public void payWeixin(ResponseCallback<String> cb, Context ctx) {
		post(cb, ApiEvent.EVENT_WEIXING_PAY, requestParams);
	}

	public void payWeixinHfb(ResponseCallback<String> cb, Context ctx) {
		post(cb, ApiEvent.EVENT_WEIXINHFB_PAY, requestParams);
	}

	public void payWeixinCurrent(ResponseCallback<String> cb, Context ctx) {
		post(cb, ApiEvent.EVENT_WEIXINCURRENT_PAY, requestParams);
	}

	public void payWeixinOfficial(ResponseCallback<String> cb, Context ctx) {
		post(cb, ApiEvent.EVENT_WEIXINOFFICIAL_PAY, requestParams);
	}

	/**
	 * A new RequestSender is built for each call. payUrl and officialUrl never reach this method;
	 * they only shape buildPayUrl.
	 */
	private static void post(ResponseCallback<String> cb, ApiEvent event, Map<String, String> params) {
		new RequestSender<Object, String>(cb, event).postRequest(ApiConfig.getBaseUrl(), params);
	}
}

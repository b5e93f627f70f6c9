/*
 * Turns the reply to the pay init request into either a launch of PayCenterActivity or a failure
 * toast. onResult checks ret, then copies five integer flags and six strings from the data object
 * into two HashMaps. It adds these, the order arguments and three URLs as extras, using the static
 * PaySdk.context and PaySdk.initParams.
 */
package com.dalvolin.pay2;

import android.app.Activity;
import android.content.Intent;

import com.dalvolin.net.ApiEvent;
import com.dalvolin.net.JsonParser;
import com.dalvolin.net.ResponseCallback;
import com.dalvolin.ui.PayCenterActivity;
import com.ralvinex.utils.StringUtils;
import com.ralvinex.utils.ToastUtils;

import java.util.HashMap;

/**
 * Reads the pay init reply: on ret 0 it opens the pay centre with the channel flags, types and
 * action URLs the server sent; otherwise it shows the server's message.
 */
final class PayResultHandler implements ResponseCallback<String> {

	PayResultHandler(PaySdk paySdk) {
	}

	@Override
	public final void onResult(ApiEvent event, String result) {
		// Any ret other than 0 stops here; when msg is empty, a fixed text is shown instead.
		if (JsonParser.getJsonInt(result, "ret") != 0) {
			String msg = JsonParser.getJsonString(result, "msg");
			ToastUtils.showShortToast(PaySdk.context, StringUtils.isEmpty(msg) ? "请求失败" : msg);
			return;
		}
		String data = JsonParser.getJsonString(result, "data");
		// HashMap is Serializable, so both maps can travel as Intent extras, and PayCenterActivity
		// reads them back under these key names.
		HashMap<String, Integer> bean = new HashMap<String, Integer>();
		for (String name : new String[] { "alipay", "weixin", "qq", "alipay_type", "weixin_type" }) {
			bean.put(name, JsonParser.getJsonInt(data, name));
		}
		HashMap<String, String> action = new HashMap<String, String>();
		for (String name : new String[] { "sdk_send", "weixin_action", "alipay_action", "qq_action",
				"use_wx_header", "use_ali_header" }) {
			action.put(name, JsonParser.getJsonString(data, name));
		}
		Intent intent = new Intent(PaySdk.context, PayCenterActivity.class);
		// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
		// such as the application context; without it, startActivity throws.
		if (!(PaySdk.context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("pay.arg", PaySdk.initParams);
		intent.putExtra("bean", bean);
		intent.putExtra("action", action);
		intent.putExtra("PAY_URL", JsonParser.getJsonString(data, "pay_url"));
		intent.putExtra("XYPAY_OFFICIAL_URL", JsonParser.getJsonString(data, "official_url"));
		intent.putExtra("PRIVATE", JsonParser.getJsonString(data, "private"));
		PaySdk.context.startActivity(intent);
	}
}

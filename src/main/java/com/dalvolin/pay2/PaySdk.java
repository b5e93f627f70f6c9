/*
 * Entry point called when login allows a payment. It stores the context, arguments and callback in
 * static fields, sends an order request, checks SDK initialisation and then validates the
 * arguments before starting payment. The constructor registers the payment-related activity
 * classes with ActivityRegistry. StartInfo carries 8888 when the SDK is not initialised, 1001 to
 * 1012 for the first failing argument check, and 0 when every check passes.
 */
package com.dalvolin.pay2;

import android.content.Context;

import com.alipay.sdk.app.H5PayActivity;
import com.alipay.sdk.auth.AuthActivity;
import com.velraria.util.ActivityRegistry;
import com.game.sdk.model.PayArgs;
import com.game.sdk.model.StartInfo;
import com.game.sdk.callback.StartCallback;
import com.game.sdk.core.LoginHandler;
import com.game.sdk.core.SdkManager;
import com.heepay.plugin.activity.HyNotityActivity;
import com.dalvolin.pay.PayManager;
import com.dalvolin.ui.PayCenterActivity;
import com.ralvinex.utils.StringUtils;
import com.switfpass.pay.activity.QQWapPayWebView;

public class PaySdk implements LoginHandler {
	
	/**
	 * Replaced on each login callback and read elsewhere, for example by ResponseHandler when it
	 * shows toasts.
	 */
	public static Context context;
	public static PayArgs initParams;
	public static StartCallback listener;

	public PaySdk()
    {
		ActivityRegistry.getInstance().register(PayCenterActivity.class);
		ActivityRegistry.getInstance().register(QQWapPayWebView.class);
		ActivityRegistry.getInstance().register(HyNotityActivity.class);
		ActivityRegistry.getInstance().register(H5PayActivity.class);
		ActivityRegistry.getInstance().register(AuthActivity.class);
    }

    @Override
    public void onLoginAllowed(Context context, PayArgs args,
			StartCallback startCallback) {
		// These are static fields assigned through this, so every PaySdk instance shares them.
		this.context = context;
		this.initParams = args;
		// The order request is sent before the init and argument checks, so it goes out even when
		// those checks fail.
		PayManager.getInstance().sendPayOrder(context, args.uid);
		// listener must be set before checkParams runs, because checkParams reads it for code
		// 1001.
		listener = startCallback;
		if (!SdkManager.isInit()) {
			StartInfo startInfo = new StartInfo();
			startInfo.setResultCode(8888);
			startInfo.setResultMessage("未调用XYPaySDK.init()方法.");
			if (startCallback != null) {
				startCallback.onStart(startInfo);
			}
			return;
		}

		StartInfo startInfo = checkParams(args);
		// A given callback always receives the check result. Payment starts only when the code is 0.
		if (startCallback != null) {
			startCallback.onStart(startInfo);
		}
		if (startInfo.getResultCode() != 0) {
			return;
		}
		PayManager pm = PayManager.getInstance();
		pm.startPayment(new PayResultHandler(this), context, args.uid);
	}
    
	/**
	 * Checks fields in a fixed order and reports only the first failure; for example, an amount of
	 * "0" gives 1002 even when appName is also empty. The last check rejects a missing stored
	 * resource id or one equal to "-1", which is the default when none was saved.
	 */
	private static StartInfo checkParams(PayArgs data) {
		StartInfo info = new StartInfo();
		info.setResultCode(0);
		info.setResultMessage("正常");
		if (listener == null) {
			info.setResultCode(1001);
			info.setResultMessage("参数错误:回调函数未配置");
		} else {
			if (StringUtils.isEmpty(data.amount) || "0".equals(data.amount)) {
				info.setResultCode(1002);
				info.setResultMessage("参数错误:金额无效");
			} else {
				if (StringUtils.isEmpty(data.appName)) {
					info.setResultCode(1004);
					info.setResultMessage("参数错误:" + "APP_NAME" + "无效");
				} else {
					if (StringUtils.isEmpty(data.orderNum)) {
						info.setResultCode(1005);
						info.setResultMessage("参数错误:" + "APP_APP_ORDER_ID" + "无效");
					} else if (StringUtils.isEmpty(data.passportId)) {
						info.setResultCode(1006);
						info.setResultMessage("参数错误:" + "APP_USER_ID" + "无效");
					} else if (StringUtils.isEmpty(data.userName)) {
						info.setResultCode(1007);
						info.setResultMessage("参数错误:" + "APP_USER_NAME" + "无效");
					} else if (StringUtils.isEmpty(data.callBackUrl)) {
						info.setResultCode(1008);
						info.setResultMessage("参数错误:" + "NOTIFY_URI" + "无效");
					} else if (StringUtils.isEmpty(data.uid)) {
						info.setResultCode(1009);
						info.setResultMessage("参数错误:" + "OPEN_UID" + "无效");
					} else if (StringUtils.isEmpty(data.buyId)) {
						info.setResultCode(1010);
						info.setResultMessage("参数错误:" + "PRODUCT_ID" + "无效");
					} else if (StringUtils.isEmpty(data.productName)) {
						info.setResultCode(1011);
						info.setResultMessage("参数错误:" + "PRODUCT_NAME" + "无效");
					} else if (StringUtils.isEmpty(SessionStore
							.getResourceId(context))
							|| SessionStore
									.getResourceId(context).equals("-1")) {
						info.setResultCode(1012);
						info.setResultMessage("参数错误:" + "未登录或APP_KEY无效");
					}
				}
			}
		}
		return info;
	}
    
}

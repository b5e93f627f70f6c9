/*
 * Shows the payment screen for one order, lets the player pick WeChat, Alipay or QQ, and sends the
 * server's reply on to the matching payment plugin. onCreate reads the order, the channel switches
 * and the URLs from the launching Intent, asks PayManager to prepare the order, and hides each
 * channel whose flag is 1. onClick either changes the selection or, for the pay button, posts a
 * numbered message to the PayHandler. Server replies arrive in onResult, which acts on the event
 * type: it starts a worker thread, calls a payment SDK or hands a token to a plugin, and most
 * branches then report and finish. The channel and configuration fields are static, so they
 * outlive a single screen.
 */
package com.dalvolin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.d.a.b;
import com.game.sdk.model.PayArgs;
import com.game.sdk.core.CrashReporter;
import com.game.sdk.core.SdkManager;
import com.heepay.plugin.b.a;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.dalvolin.net.ApiConfig;
import com.dalvolin.net.ApiEvent;
import com.dalvolin.net.JsonParser;
import com.dalvolin.net.ResponseCallback;
import com.dalvolin.pay.PayManager;
import com.dalvolin.pay2.LoadingManager;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.StringUtils;
import com.ralvinex.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The activity stores itself in payCallback and passes itself to PayManager calls as the context.
 */
public class PayCenterActivity extends Activity implements ResponseCallback<String> {

	/**
	 * Comes from the "pay.arg" extra; its orderNum tags every report sent to PayManager from this
	 * screen.
	 */
	PayArgs payArgs;

	/**
	 * The empty map is replaced in onCreate by the "action" extra; reportSdkSend reads only its
	 * "sdk_send" key.
	 */
	HashMap<String, String> actionTargets = new HashMap<String, String>();

	/**
	 * Channel switches taken from the "bean" extra: a value of 1 hides that channel's row. Because
	 * they are static, they keep the last screen's values until onCreate runs again.
	 */
	private static int alipayFlag = 0;
	private static int weixinFlag = 0;
	private static int qqFlag = 0;
	/**
	 * Read from "bean"; prepareOrder receives alipayType.
	 */
	static int alipayType = 0;
	static int weixinType = 0;
	/**
	 * Filled from the PAY_URL, XYPAY_OFFICIAL_URL and PRIVATE extras and passed unchanged to
	 * prepareOrder.
	 */
	static String payUrlBase;
	private static String officialUrl;
	private static String privateData;

	/**
	 * Must be set before initWebSettings or initWebViewClient is called, because both dereference
	 * it.
	 */
	WebView webViewHolder = null;

	LinearLayout clientLayout;

	/**
	 * Static, so the last choice carries over to the next launch unless a flag check in onCreate
	 * overwrites it. onResume redraws the check marks from this value.
	 */
	public static int selectedChannel = 1; // 1微信支付，2支付宝支付，3QQ支付

	ResponseCallback payCallback;

	boolean sdkEnabled = true;

	int webPayPage;

	private ImageView alipayCheck;
	private ImageView wechatCheck;
	private ImageView qqCheck;
	private Button payButton;
	private LinearLayout payCenterLayout;

	/**
	 * Set from "order_id" inside the reply's "data" object by the Heepay and WeChat branches of
	 * onResult.
	 */
	static String orderId;
	private com.a.a.b.f.a wxApi;

	/**
	 * Scans the installed-package list in order and returns true at the first package named
	 * com.tencent.mm. A null or empty list returns false.
	 */
	boolean isWeChatInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> info = pm.getInstalledPackages(0);
		if (info == null || info.size() <= 0)
			return false;
		for (int i = 0; i < info.size(); i++) {
			if (info.get(i).packageName.equals("com.tencent.mm")) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any request is made, so the callback is in place when the first reply
		// arrives.
		payCallback = this;
		// Registers this screen with LoadingManager; onDestroy dismisses the loading indicator
		// again.
		LoadingManager.currentActivity = this;
		setContentView(ResourceUtils.getResId(this, "layout", "xy_activity_pay_center"));
		// The Intent must carry "pay.arg", and "bean" must hold all five keys read below. Each
		// bean.get is auto-unboxed to int, so a missing key throws NullPointerException.
		payArgs = (PayArgs) getIntent().getSerializableExtra("pay.arg");
		// The page-open report is sent before the order is prepared.
		PayManager.getInstance().sendPayPage(this, payArgs.orderNum);
		HashMap<String, Integer> bean = (HashMap<String, Integer>) getIntent().getSerializableExtra("bean");
		actionTargets = (HashMap<String, String>) getIntent().getSerializableExtra("action");
		payUrlBase = getIntent().getStringExtra("PAY_URL");
		officialUrl = getIntent().getStringExtra("XYPAY_OFFICIAL_URL");
		privateData = getIntent().getStringExtra("PRIVATE");
		alipayFlag = bean.get("alipay");
		weixinFlag = bean.get("weixin");
		qqFlag = bean.get("qq");
		alipayType = bean.get("alipay_type");
		weixinType = bean.get("weixin_type");
		// Hands the URLs, the private data and the Alipay type to PayManager, with this activity
		// as the context.
		PayManager.getInstance().prepareOrder(this, payArgs, payUrlBase, officialUrl, privateData, alipayType);
		TextView tv_rechargePrice = (TextView) findViewById(ResourceUtils.getResId(this, "id", "recharge_money"));
		// Displays the amount as "￥ <amount>元", using payArgs.amount as it is.
		tv_rechargePrice.setText("￥ " + payArgs.amount + "元");
		alipayCheck = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "alipayCheck"));
		wechatCheck = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "wechatCheck"));
		qqCheck = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "qqCheck"));
		payButton = (Button) findViewById(ResourceUtils.getResId(this, "id", "payButton"));
		LinearLayout wechatContainer = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "wechatContainer"));
		LinearLayout alipayContainer = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "alipayContainer"));
		LinearLayout qqPay = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "qqPay"));
		payCenterLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "ll_pay_center"));
		// 隐藏关闭的支付方式，并调整默认选中的渠道
		if (weixinFlag == 1) {
			// The checks run in order and the last match sets the default. With only weixin=1 the
			// choice becomes 2 (Alipay). With weixin=1 and qq=1 it ends as 1.
			wechatContainer.setVisibility(View.GONE);
			selectedChannel = 2;
		}
		if (alipayFlag == 1) {
			alipayContainer.setVisibility(View.GONE);
		    selectedChannel = 1;	
		}
		if (qqFlag == 1) {
			qqPay.setVisibility(View.GONE);
			selectedChannel = 1;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The float window is hidden while this screen is visible; onDestroy shows it again.
		SdkManager.hideFloatWindow(this);
		// Redraws the check marks because selectedChannel may have been changed by onCreate or by
		// an earlier screen.
		updateChannelCheck(selectedChannel);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LoadingManager.dismissLoading();
		SdkManager.showFloatWindow(this);
	}

	/**
	 * Compares the clicked view's id against ids looked up by name on every click, so the layout's
	 * ids must use exactly these names.
	 */
	public void onClick(View v) {
		int btnId = v.getId();
		if (btnId == ResourceUtils.getResId(this, "id", "closeButton")) {
			// The close report is sent before finish() so the order number is still reachable.
			PayManager.getInstance().sendPayPageClose(this, payArgs.orderNum);
			finish();
		} else if (btnId == ResourceUtils.getResId(this, "id", "wechatContainer")) {
			selectedChannel = 1;
			updateChannelCheck(selectedChannel);
		} else if (btnId == ResourceUtils.getResId(this, "id", "alipayContainer")) {
			selectedChannel = 2;
			updateChannelCheck(selectedChannel);
		} else if (btnId == ResourceUtils.getResId(this, "id", "qqPay")) {
			selectedChannel = 3;
			updateChannelCheck(selectedChannel);
		} else if (btnId == ResourceUtils.getResId(this, "id", "payButton")) {
			// Reports the tap, with the channel as a string, before dispatching. The channels map
			// to message.what values: 1 gives 2, 2 gives 3, 3 gives 4.
			PayManager.getInstance().sendPayButton(this, payArgs.orderNum, String.valueOf(selectedChannel));
			Message message = new Message();
			switch (selectedChannel) {
			case 1:
				// Makes the button unclickable for 1.5 s for WeChat and Alipay and for 5 s for QQ,
				// until ClickEnableTask runs.
				disableAfterDelay(payButton, 1500);
				message.what = 2;
				handler.sendMessage(message);
				break;
			case 2:
				disableAfterDelay(payButton, 1500);
				message.what = 3;
				handler.sendMessage(message);
				break;
			case 3:
				disableAfterDelay(payButton, 5000);
				message.what = 4;
				handler.sendMessage(message);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * new Handler() binds to the calling thread's Looper, so this must be called from a thread
	 * that has one; onClick calls it on the UI thread.
	 */
	private static void disableAfterDelay(View v, long delay) {
		v.setClickable(false);
		new Handler().postDelayed(new ClickEnableTask(v), delay);
	}

	/**
	 * Channels 1 to 3 check one image and clear the other two. Any other value leaves all three
	 * images unchanged.
	 */
	private void updateChannelCheck(int channel) {
		switch (channel) {
		case 1:
			alipayCheck.setImageResource(ResourceUtils.getResId(this, "drawable", "selection_non_checked"));
			wechatCheck.setImageResource(ResourceUtils.getResId(this, "drawable", "selection_checked"));
			qqCheck.setImageResource(ResourceUtils.getResId(this, "drawable", "selection_non_checked"));
			break;
		case 2:
			alipayCheck.setImageResource(ResourceUtils.getResId(this, "drawable", "selection_checked"));
			wechatCheck.setImageResource(ResourceUtils.getResId(this, "drawable", "selection_non_checked"));
			qqCheck.setImageResource(ResourceUtils.getResId(this, "drawable", "selection_non_checked"));
			break;
		case 3:
			alipayCheck.setImageResource(ResourceUtils.getResId(this, "drawable", "selection_non_checked"));
			wechatCheck.setImageResource(ResourceUtils.getResId(this, "drawable", "selection_non_checked"));
			qqCheck.setImageResource(ResourceUtils.getResId(this, "drawable", "selection_checked"));
		default:
			break;
		}

	}

	/**
	 * Runs a PollTask on SdkManager.payExecutor only when CrashReporter.enabled is true and
	 * "sdk_send" equals "1". TextUtils.equals returns false for a null value, so a missing key
	 * means no report.
	 */
	final void reportSdkSend() {
		String sdkSend = actionTargets.get("sdk_send");
		if (CrashReporter.enabled && TextUtils.equals(sdkSend, "1")) {
			SdkManager.payExecutor.execute(new PollTask(this, ApiConfig.getBaseUrl()));
		}
	}

	/**
	 * The Alipay events check "ret" for success and the others check "code". On failure each
	 * branch shows a toast with "msg", or "请求失败" when msg is empty. Every branch after the Alipay
	 * ones reports and finishes whether the request succeeded or not.
	 */
	@Override
	public void onResult(ApiEvent event, String result) {
		switch (event) {
		case EVENT_ALIPAY:
		case EVENT_ALIPAY_SUZ:
			if (JsonParser.getJsonInt(result, "ret") == 0) {
				// Hides the pay layout while OrderPayTask works on the raw reply in a new thread;
				// the screen stays open.
				payCenterLayout.setVisibility(View.GONE);
				OrderPayTask alipayRunnable = new OrderPayTask(this, result);
				Thread payThread = new Thread(alipayRunnable);
				payThread.start();
				reportSdkSend();
			} else {
				String msg = JsonParser.getJsonString(result, "msg");
				ToastUtils.showLongToast(this, StringUtils.isEmpty(msg) ? "请求失败" : msg);
			}
			break;
		case EVENT_ALIPAY_QUICK:
			if (JsonParser.getJsonInt(result, "ret") == 0) {
				// out_trade_no comes from f_id, total_amount from the pay_rmb request parameter,
				// and notify_url from the nested extra_data JSON.
				String orderNo = JsonParser.getJsonString(result, "f_id");
				String amount = PayManager.getInstance().getRequestParams().get("pay_rmb");
				String extraDataStr = JsonParser.getJsonString(result, "extra_data");
				String notifyUrl = JsonParser.getJsonString(extraDataStr, "notify_url");
				String privateKey = PayManager.getInstance().signKey;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("app_id", "YOUR_ALIPAY_APP_ID");
				map.put("biz_content",
						"{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\"" + amount + "\",\"subject\":\"gamePay\",\"body\":\"gamePay\",\"out_trade_no\":\"" + orderNo + "\"}");
				map.put("charset", "utf-8");
				map.put("method", "alipay.trade.app.pay");
				map.put("sign_type", "RSA2");
				// The timestamp uses the device's default locale and time zone, for example
				// "2024-01-05 09:30:00" in the pattern yyyy-MM-dd HH:mm:ss.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date curDate = new Date(System.currentTimeMillis());
				String str = formatter.format(curDate);
				map.put("timestamp", str);
				map.put("version", "1.0");
				map.put("notify_url", notifyUrl);
				String alipaySignStr = b.a(map);
				// A signKey that is empty or the literal text "null" is replaced with the fixed
				// key string before signing.
				if (privateKey.equals("") || TextUtils.equals(privateKey, "null")) {
					privateKey = "YOUR_RSA2_PRIVATE_KEY";
				}
				String sign = b.a(map, privateKey);
				// orderInfo joins b.a(map) and b.a(map, privateKey) with "&" and is handed to
				// AlipayTask on its own thread.
				String orderInfo = alipaySignStr + "&" + sign;
				AlipayTask payRunnable = new AlipayTask(this, orderInfo);
				Thread payThread = new Thread(payRunnable);
				payThread.start();
				reportSdkSend();
			} else {
				String msg = JsonParser.getJsonString(result, "msg");
				ToastUtils.showLongToast(this, StringUtils.isEmpty(msg) ? "请求失败" : msg);
			}
			break;
		case EVENT_HFB_ALIPAY:
			if (JsonParser.getJsonInt(result, "code") == 0) {
				// "data" is parsed from the reply again for each key. The token joins token_id,
				// agent_id, order_id and pay_type with commas, such as "t,ag,o,p".
				String token_id = JsonParser.getJsonString(JsonParser.getJsonString(result, "data"), "token_id");
				String agent_id = JsonParser.getJsonString(JsonParser.getJsonString(result, "data"), "agent_id");
				String pay_type = JsonParser.getJsonString(JsonParser.getJsonString(result, "data"), "pay_type");
				orderId = JsonParser.getJsonString(JsonParser.getJsonString(result, "data"), "order_id");
				String payToken = token_id + "," + agent_id + "," + orderId + "," + pay_type;
				a.a(this, payToken);
				Message message = new Message();
				message.what = 1;
				// obj follows the selectedChannel numbering: 2 for this Alipay branch, 1 for the
				// WeChat branches below.
				message.obj = 2;
				handler.sendMessage(message);

			} else {
				String msg = JsonParser.getJsonString(result, "msg");
				ToastUtils.showLongToast(this, StringUtils.isEmpty(msg) ? "请求失败" : msg);
			}
			// Runs on both success and failure, so the screen always closes after this reply.
			reportSdkSend();
			finish();
			break;
		case EVENT_WEIXING_PAY:
			if (JsonParser.getJsonInt(result, "code") == 0) {
				String tokenId = JsonParser.getJsonString(JsonParser.getJsonString(result, "data"), "token_id");
				orderId = JsonParser.getJsonString(JsonParser.getJsonString(result, "data"), "order_id");
				RequestMsg msg = new RequestMsg();
				msg.setTokenId(tokenId);
				// Marks the request with the PAY_WX_WAP trade type before it is handed to
				// PayPlugin.unifiedH5Pay.
				msg.setTradeType(MainApplication.PAY_WX_WAP);
				PayPlugin.unifiedH5Pay(this, msg);
				Message message = new Message();
				message.what = 1;
				message.obj = 1;
				handler.sendMessage(message);
			} else {
				String msg = JsonParser.getJsonString(result, "msg");
				ToastUtils.showLongToast(this, StringUtils.isEmpty(msg) ? "请求失败" : msg);
			}
			reportSdkSend();
			finish();
			break;
		case EVENT_WEIXINHFB_PAY:
			if (JsonParser.getJsonInt(result, "code") == 0) {
				String token_id = JsonParser.getJsonString(JsonParser.getJsonString(result, "data"), "token_id");
				String agent_id = JsonParser.getJsonString(JsonParser.getJsonString(result, "data"), "agent_id");
				String pay_type = JsonParser.getJsonString(JsonParser.getJsonString(result, "data"), "pay_type");
				orderId = JsonParser.getJsonString(JsonParser.getJsonString(result, "data"), "order_id");
				String payToken = token_id + "," + agent_id + "," + orderId + "," + pay_type;
				a.a(this, payToken);
				Message message = new Message();
				message.what = 1;
				message.obj = 1;
				handler.sendMessage(message);
			} else {
				String msg = JsonParser.getJsonString(result, "msg");
				ToastUtils.showLongToast(this, StringUtils.isEmpty(msg) ? "请求失败" : msg);
			}
			reportSdkSend();
			finish();
			break;
		case EVENT_WEIXINOFFICIAL_PAY:
			if (JsonParser.getJsonInt(result, "code") == 0) {
				// 组装微信支付请求并发起支付
				com.a.a.b.e.a request = new com.a.a.b.e.a();
				request.c = JsonParser.getJsonString(JsonParser.getJsonString(result, "data"), "appid");
				// appid is read twice: once into request.c and once to create wxApi, which then
				// receives the filled request.
				wxApi = com.a.a.b.f.b.a(PayCenterActivity.this, JsonParser.getJsonString(JsonParser.getJsonString(result, "data"), "appid"));
				request.d = JsonParser.getJsonString(JsonParser.getJsonString(result, "data"), "partnerid");
				request.e = JsonParser.getJsonString(JsonParser.getJsonString(result, "data"), "prepayid");
				request.h = JsonParser.getJsonString(JsonParser.getJsonString(result, "data"), "package");
				request.f = JsonParser.getJsonString(JsonParser.getJsonString(result, "data"), "noncestr");
				request.g = JsonParser.getJsonString(JsonParser.getJsonString(result, "data"), "timestamp");
				request.i = JsonParser.getJsonString(JsonParser.getJsonString(result, "data"), "sign");
				wxApi.a(request);
				Message message = new Message();
				message.what = 1;
				message.obj = 1;
				handler.sendMessage(message);
			} else {
				String msg = JsonParser.getJsonString(result, "msg");
				ToastUtils.showLongToast(this, StringUtils.isEmpty(msg) ? "请求失败" : msg);
			}
			reportSdkSend();
			finish();
			break;
		case EVENT_WEIXINCURRENT_PAY:
			if (JsonParser.getJsonInt(result, "code") == 0) {
				// Only the "ginger" string goes to the plugin, after unCkeckEnvironment; unlike
				// the other branches, no handler message is sent.
				String ginger = JsonParser.getJsonString(JsonParser.getJsonString(result, "data"), "ginger");
				IpaynowPlugin mIpaynowPlugin = IpaynowPlugin.getInstance().init(this);
				mIpaynowPlugin.unCkeckEnvironment();
				mIpaynowPlugin.pay(ginger);
			} else {
				String msg = JsonParser.getJsonString(result, "msg");
				ToastUtils.showLongToast(this, StringUtils.isEmpty(msg) ? "请求失败" : msg);
			}
			reportSdkSend();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Created at field initialisation, so it already exists when onClick and onResult post to it.
	 */
	Handler handler = new PayHandler(this);

	/**
	 * Enables JavaScript, lets scripts open windows automatically, and turns on DOM storage for
	 * the page this WebView loads.
	 */
	protected void initWebSettings() {
		WebSettings settings = webViewHolder.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
	}

	protected void initWebViewClient() {
		// PayWebViewClient is given this activity.
		webViewHolder.setWebViewClient(new PayWebViewClient(this));
	}
}

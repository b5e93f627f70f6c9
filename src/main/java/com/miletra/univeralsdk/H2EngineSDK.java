/*
 * Bridges Unity and Android through static methods. HandleUnityMessage parses a JSON string,
 * switches on its integer "code" against the CodeU2A constants and dispatches to the battery,
 * file, clipboard, WebView, APK install, KY platform, JPush and Tracking helpers. Results travel
 * back to Unity as maps carrying a numeric "code", sent through UniversalUtil.sendMessageToUnity.
 * Static state links the calls: the Init message fills APP_ID and GAME_ID, which payment requests
 * later read. init sets PushEnable, which gates every JPush call and keeps its initial true until
 * init runs. KYPlatformUtil's payProcessing flag is raised by a payment, lowered by PayFinished or
 * the next regained window focus. The host activity forwards its lifecycle callbacks to the on*
 * methods.
 */
package com.miletra.univeralsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.c.a.a.b.c;
import com.game.sdk.core.CrashReporter;
import com.reyun.tracking.sdk.Tracking;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 华2游戏开发引擎SDK
 *
 */
public class H2EngineSDK {
	/** 应用 id */
	private static String APP_ID = "";
	/**
	 * Stays empty unless an Init message carries "gameID". An empty value still ends up as the
	 * last field of the payment request string.
	 */
	private static String GAME_ID = "";

	/** 是否启用极光推送 */
	private static boolean PushEnable = true;

	private final static String TAG = "H2EngineSDK";
	
	/**
	 * 是否聚焦,设个默认为聚焦状态
	 */
	private static boolean m_IsFocus = true;

	/**
	 * 处理Unity发来的消息
	 * @param pMessage
	 */
	public static void HandleUnityMessage(String pMessage)
	{
		LogUtil.i(TAG, "收到Unity发来的信息: " + pMessage);

		// Captured once per message. Every handler below acts on whichever activity Unity reports
		// as current.
		final Activity activity = UnityPlayer.currentActivity;
		try {
			// A missing or non-integer "code", or any missing required field, throws
			// JSONException. That aborts the handler mid-case and only prints a stack trace. Codes
			// with no case here, such as UniqueID or ClientPackage, fall through and do nothing.
			JSONObject o2a = new JSONObject(pMessage);
			switch (o2a.getInt("code")) {
				case CodeU2A.AssetCopy:
					FileUtil.copyAssets(activity);
					break;
				case CodeU2A.BatteryListenStart:
					BatteryUtil.getInstance().start(activity);
					break;
				case CodeU2A.BatteryListenStop:
					BatteryUtil.getInstance().stop(activity);
					break;

				case CodeU2A.RestartApp:
					RestartApp(activity);
					break;
				case CodeU2A.CopyContent:
					CopyContent(activity,o2a.getString("content"));
					break;
				case CodeU2A.OpenWebView:
					WebViewUtil.OpenWebView(activity, o2a.getString("url"));
					break;
				case CodeU2A.Init:
					// "appID" is required, because getString throws before init can run. "gameID"
					// is optional and leaves any earlier value in place when absent.
					APP_ID = o2a.getString("appID");
					if (o2a.has("gameID")) {
						GAME_ID = o2a.getString("gameID");
					}
					init(activity);
					break;
				case CodeU2A.InstallAPK:
					InstallApp(activity, o2a.getString("path"));
					break;
				case CodeU2A.ExternalStorage:
					GetExternalStorage();
					break;
				case CodeU2A.CopyOneAsset:
					FileUtil.copy(activity, o2a.getString("fileName"));
					break;
				case CodeU2A.FreePlatformInit:
					// KY-平台初始化
					KYPlatformUtil.getInstance().init(activity);
					break;
				case CodeU2A.FreePlatformLogin:
					// KY-平台登陆
					KYPlatformUtil.getInstance().login();
					break;
				case CodeU2A.FreePlatformLogout:
					// KY-平台登出
					KYPlatformUtil.getInstance().switchAccount();
					break;
				case CodeU2A.FreePlatformSwitchAccount:
					// KY-切换账号
					KYPlatformUtil.getInstance().switchAccount();
					break;
				// The game request joins APP_ID, cpInfo, orderId and GAME_ID with "|". For
				// example, APP_ID "10", cpInfo "x", orderId "7" and an empty GAME_ID give
				// "10|x|7|".
				case CodeU2A.FreePlatformPay:
					// KY-平台支付
					String gameRequest = APP_ID + "|" + o2a.getString("cpInfo") + "|" + o2a.getString("orderId") + "|" + GAME_ID;

					KYPlatformUtil.getInstance().pay(o2a.getString("orderId"), o2a.getString("title"),
							o2a.getString("mount"), o2a.getString("roleID"), o2a.getString("sid"),
							o2a.getString("sid"), o2a.getString("notifyurl"), o2a.getString("roleName"),
							gameRequest);
					// The flag is set after pay returns. It is cleared either by a PayFinished
					// message or by the first focus regain seen in onWindowFocusChanged.
					KYPlatformUtil.getInstance().payProcessing = true;
					break;
				case CodeU2A.PayFinished:
					// 游戏回调上报支付成功统计事件
					Tracking.setPayment(o2a.getString("orderID"), o2a.getString("payType"), o2a.getString("moneyType"), (float) o2a.getDouble("money"));
					KYPlatformUtil.getInstance().payProcessing = false;
					break;
				// The role name is trimmed and then stripped of every remaining space, so " Ab c "
				// is reported as "Abc".
				case CodeU2A.CreateRole:
					//  上报创建角色信息
					KYPlatformUtil.getInstance().createRole(o2a.getString("sid"),
							o2a.getString("roleName").trim().replace(" ", ""), o2a.getString("roleID"));
					break;
				case CodeU2A.RoleLogin:
					// 进入游戏/角色登陆
					// Unity sends no gold; its job has no slot in the SDK.
					KYPlatformUtil.getInstance().enterWorld(o2a.getString("sid"), o2a.getString("roleID"), "",
							o2a.getString("roleName").trim().replace(" ", ""), o2a.getString("level"));
					break;
				case CodeU2A.DownloadStart:
					// KY-下载开始
					KYPlatformUtil.getInstance().DownloadStart();
					break;
				case CodeU2A.DownloadEnd:
					// KY-下载完成
					KYPlatformUtil.getInstance().DownloadEnd();
					break;
				// The id passed here is the key a later JPushRemoveLocalMessage must use to cancel
				// this notification. fireTime is forwarded unchanged as the broadcast time.
				case CodeU2A.JPushAddLocalMessage:
					// JPush-添加本地推送
					addLocalNotification(activity, o2a.getInt("id"), o2a.getString("title"), o2a.getString("content"), o2a.getLong("fireTime"));
					break;
				case CodeU2A.JPushRemoveLocalMessage:
					// JPush-移除预计在指定时刻推送的消息
					removeNotification(activity, o2a.getInt("id"));
					break;
				case CodeU2A.SendRegistEvent:
					KYPlatformUtil.getInstance().SendRegisterEvent();
					break;
				case CodeU2A.SendLoginEvent:
					// KY-登录事件
					KYPlatformUtil.getInstance().SendLoginEvent();
					break;
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void addLocalNotification(Activity activity, int id, String title, String content, long fireTime) {
		// Returns silently when push is disabled, which init decides from the package name.
		if (!PushEnable) return;
		try {
			JPushLocalNotification ln = new JPushLocalNotification();
			ln.setBuilderId(0);
			ln.setNotificationId(id);
			ln.setTitle(title);
			ln.setContent(content);
			ln.setBroadcastTime(fireTime);
			// Any failure while building or scheduling the notification is printed and not
			// propagated to the caller.
			JPushInterface.addLocalNotification(activity, ln);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void removeNotification(Activity activity, int id) {
		if (!PushEnable) return;
		// Unlike adding, removal is not wrapped in a try block, so exceptions reach
		// HandleUnityMessage's caller.
		JPushInterface.removeLocalNotification(activity, id);
	}

	public static void GetExternalStorage()
	{
		// Sends code 5 with the external storage root path. It runs both for the ExternalStorage
		// message and at the start of init's background thread.
		Map<String,Object> o2u = new HashMap<String, Object>();
		o2u.put("code", 5);
		o2u.put("path", Environment.getExternalStorageDirectory().getAbsolutePath());
		UniversalUtil.sendMessageToUnity(o2u);
	}
	
	/**
	 * 安装apk
	 * @param path
	 */
    public static void InstallApp(Activity pActivity, String path){    
		File apkfile = new File(path);
		// A missing file only logs and returns, so Unity receives no reply in that case.
		if (!apkfile.exists()) {      
			LogUtil.i(TAG, "找不到给定地址的apk: " + path);
			return;   
		}  
		try {  
			Intent i = new Intent(Intent.ACTION_VIEW);   
			// Builds a file URI with the APK MIME type. NEW_TASK lets the installer start as its
			// own task, and a failure to start shows a toast instead of throwing.
			i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			pActivity.startActivity(i);   
		} 
		catch (Exception e) {   
			e.printStackTrace();   
			Toast.makeText(pActivity, "没有找到打开此类文件的程序", Toast.LENGTH_SHORT).show();   
		}  
	} 
	
	public static void CopyContent(Activity activity,final String content)
	{
		// The clipboard is written on the UI thread, with "playerId" as the clip label.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(ClipData.newPlainText("playerId",content));
			}
		});
	}
	
	/**
	 * 重启应用
	 * @param pActivity
	 */
	public static void RestartApp(final Activity pActivity)
	{
		Log.i(TAG,"=============== 调用了重启应用的接口 ===============");
		
		// On the UI thread, a background thread is started that launches this package's own launch
		// intent with CLEAR_TOP and then kills the current process. Meanwhile the UI thread
		// finishes the activity.
		pActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new Thread()
				{
					@Override
					public void run() {
						final String packageName = pActivity.getPackageName();
						Intent i = pActivity.getPackageManager().getLaunchIntentForPackage(packageName);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						pActivity.startActivity(i);
						android.os.Process.killProcess(android.os.Process.myPid());
						Log.i(TAG,"=============== 重启流程执行完毕 ===============");
					}
				}.start();
				pActivity.finish();
				Log.i(TAG,"=============== 应用finish() ===============");
			}
		});
	}
	
	/**
	 * 如果未初始化,则初始化,初始化的内容会在逻辑的第一运行开始
	 * @param activity
	 */
	public static void init(final Activity activity)
	{
		// 获取手机运行内存(MB)
		final int _memoryTotal = (int) (UniversalUtil.getMemTotal() / 1024);

		// 如果设备内存不满足运行程序标准
		if (_memoryTotal < 1024) {
			// getMemTotal divided by 1024 is treated as megabytes. A reading of 900000 gives 878,
			// which is below 1024, so the dialog is shown and its OK button kills the process.
			LogUtil.i(TAG, "检测设备内存不满足运行程序标准");
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setIcon(R.drawable.app_icon);
			builder.setTitle("警告");
			builder.setMessage("您的手机内存不足,无法正常运行游戏");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			builder.show();
			// Returning here skips setting PushEnable and the whole background initialization, so
			// Unity receives none of the messages below.
			return;
		}

		// Push is enabled only when the package name equals this exact literal. The result gates
		// JPush here and in the notification methods from now on.
		PushEnable = activity.getPackageName().equals("com.yiru.menhtj");

		// On a background thread, messages reach Unity in a fixed order: code 5 for storage, code
		// 3 for device information, code 4 for the push client id, then code 90 for channel
		// information.
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtil.i(TAG, "开始执行初始化");

				// 客户端安卓UnitySDK获取内存及外存数据接口
				GetExternalStorage();
				// One map is reused for every message and cleared before each new one, so keys
				// from an earlier message never leak into the next.
				Map<String,Object> o2u = new HashMap<String, Object>();
				o2u.put("code", 3);		// 客户端安卓硬件社交账号信息UnitySDK存储到SKD里接口
				o2u.put("userAgent", System.getProperty("http.agent"));
				o2u.put("mac", com.ralvinex.utils.MacAddressUtils.getMacAddress(activity));
				o2u.put("imei", com.dalvolin.pay2.SessionStore.getImei(activity));
				o2u.put("android_id", Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
				o2u.put("unique_id", UniqueID.get(activity));
				o2u.put("memoryTotal", _memoryTotal);

				// 将可读安卓硬件信息返回给Unity
				UniversalUtil.sendMessageToUnity(o2u);

				// 硬件社交平台推送ID
				String _registrationID = "0";
				// 使用极光推送,则获取RegistrationID
				if (PushEnable) {
					// 请必须在初始化SDK之前调用设置
					JPushInterface.setDebugMode(true);
					// 初始化极光推送SDK
					JPushInterface.init(activity);

					// 尝试获取极光registrationID，最多尝试3秒
					long timeThen = System.currentTimeMillis();
					// The loop spins without sleeping, polling getRegistrationID until it is
					// non-empty or more than 3000 ms have passed. On timeout, or when push is
					// disabled, the client id sent is "0".
					while (true) {
						if (!JPushInterface.getRegistrationID(activity).equals("")) {
							_registrationID = JPushInterface.getRegistrationID(activity);
							break;
						}
						else if (System.currentTimeMillis() - timeThen > 3000) {
							LogUtil.w(TAG, "等待获取极光推送registrationID超时: " + (3000 / 1000) + "秒");
							break;
						}
					}
				}

				o2u.clear();
				//客户端ID
				o2u.put("code", 4);
				o2u.put("clientID", _registrationID);
				UniversalUtil.sendMessageToUnity(o2u);

				//发送渠道信息
				o2u.clear();
				// Code 90 carries fixed channel values written directly in this method.
				o2u.put("code", 90);
				o2u.put("channelPlatform", "ky");
				o2u.put("kyAppID", "323");
				UniversalUtil.sendMessageToUnity(o2u);
			}
		}).start();
	}
	
	/**
	 * Activity 生命周期回调
	 * @param activity
	 */

	public static void onCreate(Activity activity, Bundle savedInstanceState) {
		// The KY platform is initialized at activity creation. The FreePlatformInit message calls
		// the same init again.
		KYPlatformUtil.getInstance().init(activity);

		// The crash reporter's three arguments come from manifest meta-data read through
		// UniversalUtil.getMetaString.
		CrashReporter.initialize(activity,
				UniversalUtil.getMetaString(activity, "TouTiao_AppID"),
				UniversalUtil.getMetaString(activity, "TouTiao_AppName"),
				UniversalUtil.getMetaString(activity, "TouTiao_Chanel"));
		c.a(true);
	}
	
	/**
	 * This lifecycle hook and the next two do nothing.
	 */
	public static void onNewIntent(Activity activity, Intent pIntent)
	{

	}
	
	public  static  void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity)
	{

	}
	
	public static void onConfigurationChanged(Configuration newConfig)
	{

	}

	public static void onWindowFocusChanged(boolean hasFocus)
	{
		// The message is sent only while a payment is in progress and focus comes back. It sends
		// code 20 once and clears the flag, so later focus changes send nothing until the next
		// pay.
		if(KYPlatformUtil.getInstance().payProcessing)
		{
			if(hasFocus) {
				Map<String, Object> o2u = new HashMap<String, Object>();
				o2u.put("code", 20);
				UniversalUtil.sendMessageToUnity(o2u);
				KYPlatformUtil.getInstance().payProcessing = false;
			}
		}
	}

	public static void onRestart(Activity activity)
	{

	}
	
	public static void onStart(Activity activity)
	{

	}
	
	public static void onResume(Activity activity)
	{
		// A login is requested on every resume, not just the first.
		KYPlatformUtil.getInstance().login();
		c.a(activity);
		Log.i(TAG, "=============== onResume===============");
	}
	
	public static void onPause(Activity activity)
	{
		c.b(activity);
	}
	
	public static void onStop(Activity activity)
	{

	}
	
	public static void onDestroy(Activity activity)
	{
		// The Tracking SDK is shut down when the activity is destroyed.
		Tracking.exitSdk();
	}
}

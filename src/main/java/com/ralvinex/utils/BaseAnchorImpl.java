package com.ralvinex.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dalvolin.pay2.SessionStore;
import com.game.sdk.callback.BindPhoneCallback;
import com.game.sdk.callback.LoginCallback;
import com.game.sdk.callback.LogoutCallback;
import com.game.sdk.callback.RealNameCallback;
import com.game.sdk.core.SdkProvider;
import com.game.sdk.model.LoginInfo;
import com.game.sdk.model.LogoutInfo;
import com.ralvinex.manager.LoginManager;
import com.ralvinex.ui.AccountDetailActivity;
import com.ralvinex.ui.AccountSecurityActivity;
import com.ralvinex.ui.BindPhoneActivity;
import com.ralvinex.ui.LoginActivity;
import com.ralvinex.ui.ProtocolActivity;
import com.ralvinex.ui.RealNameActivity;
import com.ralvinex.ui.UserCenterActivity;
import com.velraria.util.ActivityRegistry;

/**
 * The login SDK behind SdkManager: login screens, float ball, account screens and real name.
 */
public class BaseAnchorImpl implements SdkProvider {
	public static Context sAppContext;
	/** The game's handler: what=1 switch account (float menu), what=3 a new uid (holders). */
	public static Handler mHandler;
	public static BindPhoneCallback bindPhoneCallback;
	static boolean isApplicationFloat = true;
	static Handler delayedHandler = new Handler(Looper.getMainLooper());
	/** Fired by LoginManager.finishLogin (1001) and by LoginActivity's back (1003). */
	public static LoginCallback loginCallback;
	public static RealNameCallback realNameCallback;
	public static boolean isLogin;
	// The application init ran for; isInit reads it.
	private static Application sApp;

	@Override
	public void init(Application app) {
		sAppContext = app.getApplicationContext();
		ActivityRegistry.getInstance().register(LoginActivity.class);
		ActivityRegistry.getInstance().register(UserCenterActivity.class);
		ActivityRegistry.getInstance().register(AccountDetailActivity.class);
		ActivityRegistry.getInstance().register(AccountSecurityActivity.class);
		ActivityRegistry.getInstance().register(BindPhoneActivity.class);
		ActivityRegistry.getInstance().register(RealNameActivity.class);
		ActivityRegistry.getInstance().register(ProtocolActivity.class);
		app.registerActivityLifecycleCallbacks(new ActivityLifecycleListener(this));
		sApp = app;
	}

	@Override
	public boolean isInit() {
		return sApp != null;
	}

	/**
	 * 1000 without an app id; 1001 at once while logged in (the game asks on every resume);
	 * otherwise the login screen, whose result reaches callback through loginCallback.
	 */
	@Override
	public void login(Context context, final LoginCallback callback) {
		if (StringUtils.isEmpty(SessionStore.getAppId(context))) {
			callback.onLogin(result(1000));
			return;
		}
		if (isLogin) {
			callback.onLogin(result(1001));
			return;
		}
		loginCallback = new LoginCallback() {
			@Override
			public void onLogin(LoginInfo loginInfo) {
				if (loginInfo.getResultCode() == 1001) {
					LoginManager.getInstance().queryBindPhone(new PhoneBindCallback(BaseAnchorImpl.this));
				}
				callback.onLogin(loginInfo);
			}
		};
		start(context, LoginActivity.class);
	}

	@Override
	public void logout(Context ctx, LogoutCallback callback) {
		isLogin = false;
		hideFloatWindow(ctx);
		LogoutInfo logoutInfo = new LogoutInfo();
		logoutInfo.setUserName(PreferenceUtils.getUserName(ctx));
		logoutInfo.setToken(PreferenceUtils.getToken(ctx));
		callback.onLogout(logoutInfo);
	}

	@Override
	public void changeAccount(Context ctx, LoginCallback callback) {
		PreferenceUtils.setHasChangeAccount(ctx, "Y");
		isLogin = false;
		hideFloatWindow(ctx);
		login(ctx, callback);
	}

	@Override
	public void showFloatWindow(Context ctx) {
		if (!isLogin) {
			return;
		}
		FloatWindowManager.getInstance().show(ctx);
	}

	@Override
	public void hideFloatWindow(Context ctx) {
		FloatWindowManager.getInstance().hide();
	}

	/**
	 * The game names its server only by its id (sid), which comes here as serverName.
	 */
	@Override
	public void createRole(String serverName, String roleName, String roleId) {
		PreferenceUtils.setRole_id(sAppContext, roleId);
		PreferenceUtils.setSid(sAppContext, serverName);
	}

	/**
	 * Same as createRole: serverName holds the game's sid.
	 */
	@Override
	public void roleLogin(String serverName, String roleName, String roleId, String gold, String level) {
		PreferenceUtils.setRole_id(sAppContext, roleId);
		PreferenceUtils.setSid(sAppContext, serverName);
	}

	@Override
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * True until the account has passed real-name verification (idcard flag 0).
	 */
	@Override
	public boolean isRealNamePermission() {
		return PreferenceUtils.getIdCard(sAppContext) == 0;
	}

	@Override
	public void reflectRealName(Context context, RealNameCallback callback) {
		realNameCallback = callback;
		start(context, RealNameActivity.class);
	}

	@Override
	public void hotActivation(Context context, String activationCode) {
		LoginManager.getInstance().postEvent(activationCode, "hot");
	}

	private static LoginInfo result(int code) {
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setResultCode(code);
		return loginInfo;
	}

	private static void start(Context context, Class<? extends Activity> screen) {
		Intent intent = new Intent(context, screen);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}

/*
 * Static front that forwards game calls to one SdkProvider and, for pay, hands control to a
 * LoginHandler. initialize stores both in static fields that every method shares, so it must run
 * first: all methods except the float-window ones dereference provider without a null check. pay
 * first asks the provider whether a real-name step is needed, and then either passes the request
 * straight to the handler or routes it through reflectRealName.
 */
package com.game.sdk.core;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.game.sdk.model.PayArgs;
import com.game.sdk.callback.LoginCallback;
import com.game.sdk.callback.LogoutCallback;
import com.game.sdk.callback.RealNameCallback;
import com.game.sdk.callback.StartCallback;

public class SdkManager {

    public static boolean enabled = true;

    public static com.velraria.util.PayExecutor payExecutor;

    private static SdkProvider provider;
    private static LoginHandler loginHandler;

    /**
     * provider must be assigned before the next call, which goes through the static field.
     * payExecutor is created last, so it stays null if init throws.
     */
    public static void initialize(Application app, SdkProvider sdk, LoginHandler loginHandler) {
        SdkManager.provider = sdk;
        SdkManager.loginHandler = loginHandler;

        provider.init(app);

        payExecutor = new com.velraria.util.PayExecutor();
    }

    public static void login(Context context, LoginCallback loginCallback) {
        provider.login(context, loginCallback);
    }

    /**
     * The anonymous callback reads loginHandler from the static field when it fires, so a later
     * initialize replaces the handler used by a pending real-name step.
     */
    public static void pay(final Context context, final PayArgs payArgs, final StartCallback startCallback) {
        if (provider.isRealNamePermission()) {
            provider.reflectRealName(context, new RealNameCallback() {
                @Override
                public void onSuccess() {
                    loginHandler.onLoginAllowed(context, payArgs, startCallback);
                }

                @Override
                public void onCancel() {
                    // A cancelled real-name step never reaches loginHandler; it only shows the
                    // float window, which does nothing if provider is null.
                    showFloatWindow(context);
                }

            });
        } else {
            loginHandler.onLoginAllowed(context, payArgs, startCallback);
        }
    }

    public static void logout(Context context, LogoutCallback callback) {
        provider.logout(context, callback);
    }

    public static void changeAccount(Context context, LoginCallback callback) {
        provider.changeAccount(context, callback);
    }

    public static void showFloatWindow(Context context) {
        // This null check on provider, repeated in hideFloatWindow, makes the float-window calls
        // harmless before initialize.
        if (provider != null) {
            provider.showFloatWindow(context);
        }
    }

    public static void hideFloatWindow(Context context) {
        if (provider != null) {
            provider.hideFloatWindow(context);
        }
    }

    public static boolean isInit() {
        // Throws NullPointerException before initialize rather than returning false.
        return provider.isInit();
    }

    public static void createRole(String serverName, String roleName, String roleId) {
        provider.createRole(serverName, roleName, roleId);
    }

    public static void roleLogin(String serverName, String roleName, String roleId, String gold, String level) {
        provider.roleLogin(serverName, roleName, roleId, gold, level);
    }

    public static void setHandler(Handler handler) {
        provider.setHandler(handler);
    }

    public static void hotActivation(Context ctx, String code) {
        provider.hotActivation(ctx, code);
    }
}

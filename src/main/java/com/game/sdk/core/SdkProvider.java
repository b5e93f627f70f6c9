package com.game.sdk.core;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.game.sdk.callback.LoginCallback;
import com.game.sdk.callback.LogoutCallback;
import com.game.sdk.callback.RealNameCallback;

/**
 * Platform implementation behind SdkManager, which holds the single instance set in initialize and
 * forwards every call to it.
 */
public interface SdkProvider {
    /**
     * 初始化SDK
     */
    public void init(Application app);

    public boolean isInit();

    /**
     * 执行登录
     */
    public void login(Context context, LoginCallback callback);

    /**
     * 登出
     */
    public void logout(Context ctx, LogoutCallback callback);

    /**
     * 改变账号
     */
    public void changeAccount(Context ctx, LoginCallback callback);

    /**
     * 显示悬浮框
     */
    public void showFloatWindow(Context ctx);

    /**
     * 隐藏悬浮框
     */
    public void hideFloatWindow(Context ctx);

    /**
     * 创建角色
     * @param serverName 服务器名称
     * @param roleName 角色名称
     * @param roleId 角色Id
     */
    public void createRole(String serverName , String roleName , String roleId);

    /**
     * 角色登录
     *
     * @param serverName 服务器名称
     * @param roleName 角色名称
     * @param roleId 角色Id
     * @param gold 现有钻石
     * @param level 登录等级
     */
    public void roleLogin(String serverName , String roleName , String roleId , String gold , String level);

    void setHandler(Handler handler);

    /**
     * When true, SdkManager.pay runs reflectRealName before login is allowed. When
     * false, login is allowed directly.
     */
    boolean isRealNamePermission();

    void reflectRealName(Context context, RealNameCallback realNameCallback);

    void hotActivation(Context context, String activationCode);
}

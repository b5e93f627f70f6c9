package com.miletra.univeralsdk;

/**
 * Unity发往Android的消息代号
 *
 */



public class CodeU2A {
	
	/**
	 * 拷贝StreamingAssets文件下所有文件
	 */
	public final static int AssetCopy = 0;

	/**
	 * 开始电量监听
	 */
	public final static int BatteryListenStart = 1;

	/**
	 * 停止电量监听
	 */
	public final static int BatteryListenStop = 2;

	/**
	 * 让Unity请求获取Android指定内容
	 */
	public final static int UniqueID = 3;

	/**
	 * 让Unity请求获取Android指定权限
	 */
	public final static int RequestManifestPermissions = 4;

	/**
	 * 请求开启Data路径权限
	 */
	public final static int RequestPermission = 5;

	/**
	 * 重启应用
	 */
	public final static int RestartApp = 6;

	/**
	 * 复制字符串到剪切板
	 */
	public final static int CopyContent = 7;

	/**
	 * 打开WebView
	 */
	public final static int OpenWebView = 8;

	/**
	 * 初始化,并且启动部分sdk
	 */
	public final static int Init = 9;

	/**
	 * 安装apk
	 */
	public final static int InstallAPK = 10;

	/**
	 * 获取外部内存路径,并发回Unity
	 */
	public final static int ExternalStorage = 11;

	/**
	 * 拷贝一个StreamingAssets文件到外部
	 */
	public final static int CopyOneAsset = 12;

	/**
	 * KY-平台初始化
	 **/
	public final static int FreePlatformInit = 100;
	/**
	 * KY-平台登录
	 */
	public final static int FreePlatformLogin = 101;

	/**
	 * KY-账号登出
	 */
	public final static int FreePlatformLogout = 102;

	/**
	 * KY-账号切换
	 */
	public final static int FreePlatformSwitchAccount = 103;

	/*
	* KY支付
	* **/
	public final static int FreePlatformPay = 104;

	/*
	* KY应用完成支付操作
	* **/
	public final static int PayFinished = 105;

	/**
	 * 创建角色事件
	 */
	public final static int CreateRole = 106;

	/**
	 * 登入事件
	 */
	public final static int RoleLogin = 107;

	/**
	 * 角色升级
	 */
	public final static int RoleLevelUp = 108;

 	/**
	 * KY-下载开始
	 */
	public final static int DownloadStart = 110;

	/**
	 * KY-下载完成
	 */
	public final static int DownloadEnd = 111;

	/**
    * JPush-添加本地推送
    */
	public final static int JPushAddLocalMessage = 200;

	/**
	* JPush-移除预计在指定时刻推送的消息
	*/
	public final static int JPushRemoveLocalMessage = 201;

	/**
	 * 客户端应用信息
	 */
	public final static int ClientPackage = 400;

	/**
	 * KY-注册事件
	 */
	public final static int SendRegistEvent = 500;

	/**
	 * KY-登录事件
	 */
	public final static int SendLoginEvent = 600;
}

/*
 * Bridges the game's Unity side to a platform SDK through one shared instance that starts the SDK
 * and runs login, account switching, payment, logout, role reports and tracking events. Login
 * results go back to Unity as a map holding a code and, on success, a JSON info object. init must
 * run first, because login, pay, logout, switchAccount and the download events all use the
 * activity it stores. Login and account switch write the account ID into m_AccountID, which the
 * two tracking events read later. A Handler given to the SDK in init turns a CALL_QUIT message
 * into hiding the float window and starting a fresh login.
 */
package com.miletra.univeralsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.game.sdk.model.LogoutInfo;
import com.game.sdk.model.LoginInfo;
import com.game.sdk.model.PayArgs;
import com.game.sdk.model.StartInfo;
import com.game.sdk.callback.LoginCallback;
import com.game.sdk.callback.LogoutCallback;
import com.game.sdk.callback.StartCallback;
import com.game.sdk.core.SdkManager;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.StringUtils;
import com.dalvolin.pay2.PaySdk;
import com.dalvolin.pay2.SessionStore;
import com.reyun.tracking.sdk.Tracking;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KYPlatformUtil {
    private static final String TAG = "KYPlatformUtil";
    /**
     * Created lazily by getInstance, so the whole app shares one object and its fields carry state
     * from call to call.
     */
    private static KYPlatformUtil s_Instance;

    /**
     * Set once init has run, so any later init call returns at once and the first activity passed
     * stays stored.
     */
    private boolean m_Init = false;
    public boolean payProcessing = false;
    /**
     * One map is reused for every message to Unity. The success branches overwrite both code and
     * info, and the other branches clear the map first so that old info is not sent again.
     */
    private Map<String, Object> m_Message = new HashMap<>();
    /**
     * Holds the UID read after the last result 1001 from login or switchAccount. It stays null
     * until then, and null is what the tracking events would pass.
     */
    private String m_AccountID;
    private Activity mainActivity;
    private static final int CALL_QUIT = 1;
    private static final int CALL_RESUME = 2;
    /**
     * Built with the Handler(Callback) constructor, so it binds to the Looper of the thread that
     * first creates the instance. init hands it to the SDK, which posts its messages here.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // CALL_QUIT hides the SDK float window and then starts the login flow again.
                case CALL_QUIT:
                    SdkManager.hideFloatWindow(mainActivity);
                    login();
                    Log.i(TAG, "handleMessage:CALL_QUIT ");
                    break;
                case CALL_RESUME:
                    Log.i(TAG, "handleMessage:CALL_RESUME ");
                    break;
                default:
                    Log.i(TAG, "handleMessage: " + msg.what);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too, but that method is not
            // overridden here, so nothing more happens.
            return false;
        }
    });

    public static KYPlatformUtil getInstance() {
        if (s_Instance == null) {
            s_Instance = new KYPlatformUtil();
        }
        return s_Instance;
    }

    public void init(Activity mainActivity) {
        if (m_Init) {
            return;
        }
        this.mainActivity = mainActivity;

        // The SDK is started with the application rather than the activity, together with a new
        // anchor object and a PaySdk instance.
        SdkManager.initialize(mainActivity.getApplication(), new BaseAnchorImpl(), new PaySdk());
        SdkManager.setHandler(handler);
        // Set only after initialize returns, so if initialize throws, a later init call tries
        // again.
        m_Init = true;
    }

    /**
     * Opens the SDK login flow. The result arrives later in onLogin, which reports to Unity
     * instead of returning a value.
     */
    public void login() {
        SdkManager.login(mainActivity, new LoginCallback() {
            @Override
            public void onLogin(LoginInfo loginInfo) {
                // Result 1001 reads the UID, token and app ID from SDK storage, not from
                // loginInfo. It then sends code 12 to Unity with a JSON object that holds the UID
                // twice, under account and account_id.
                if (loginInfo.getResultCode() == 1001) {
                    String accountId = SessionStore.getUid(mainActivity);
                    String token = PreferenceUtils.getToken(mainActivity);
                    String appId = SessionStore.getAppId(mainActivity);
                    m_AccountID = accountId;
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("account", m_AccountID);
                        jsonObject.put("token", token);
                        jsonObject.put("account_id", m_AccountID);
                        jsonObject.put("appId", appId);
                        m_Message.put("code", 12);
                        m_Message.put("info", jsonObject);
                        UniversalUtil.sendMessageToUnity(m_Message);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else if (loginInfo.getResultCode() == 1000) {
                    m_Message.clear();
                    m_Message.put("code", 13);
                    UniversalUtil.sendMessageToUnity(m_Message);
                } else if (loginInfo.getResultCode() == 1002) {
                    // Result 1002 marks the account as changed and calls login again at once, so
                    // each further 1002 repeats this cycle.
                    PreferenceUtils.setHasChangeAccount(mainActivity, "Y");
                    login();
                } else if (loginInfo.getResultCode() == 1003) {
                    m_Message.clear();
                    m_Message.put("code", 13);
                    UniversalUtil.sendMessageToUnity(m_Message);
                }
            }
        });
    }


    /**
     * Fills PayArgs from the arguments and the stored session, then starts the SDK payment on the
     * UI thread. The outcome only reaches the log and is never sent to Unity.
     */
    public void pay(String orderNum, String buyId, String amount, String passportId, String serverId, String serverName, String callBackUrl, String userName, String extra) {
        final PayArgs payArgs = new PayArgs();
        payArgs.passportId = passportId;
        payArgs.extra = extra;
        // When StringUtils.isEmpty reports the amount empty, 0.01 is used instead, while a value
        // such as "6" is passed unchanged.
        if (StringUtils.isEmpty(amount)) {
            payArgs.amount = "0.01";
        } else {
            payArgs.amount = amount;
        }


        // 设置支付异步通知地址
        payArgs.callBackUrl = callBackUrl;
        payArgs.appName = UniversalUtil.getAppName(mainActivity); // 设置游戏名
        payArgs.serverName = serverName;
        payArgs.serverId = serverId;
        payArgs.orderNum = orderNum; // 设置订单ID
        // The UID comes from SDK session storage, not from m_AccountID.
        payArgs.uid = SessionStore.getUid(mainActivity);
        payArgs.userName = userName; // 设置用户名
        payArgs.buyId = buyId;
        // buyId serves as both the product ID and the product name.
        payArgs.productName = buyId;

        final StartCallback startCallback = new StartCallback() {
            @Override
            public void onStart(final StartInfo startInfo) {
                // Each start result code listed is only logged with its message, and a code not
                // listed does nothing.
                switch (startInfo.getResultCode()) {
                    case 1000:
                        Log.i(TAG, "支付参数未配置");
                        break;
                    case 1001:
                        Log.i(TAG, "支付回调函数未配置");
                        break;
                    case 1002:
                        Log.i(TAG, "金额无效");
                        break;
                    case 1003:
                        Log.i(TAG, "app_id无效,请检查AndroidManifest.xml文件");
                        break;
                    case 1004:
                        Log.i(TAG, "应用名称无效");
                        break;
                    case 1005:
                        Log.i(TAG, "订单号无效");
                        break;
                    case 1006:
                        Log.i(TAG, "用户编号(角色)为空");
                        break;
                    case 1007:
                        Log.i(TAG, "角色名为空");
                        break;
                    case 1008:
                        Log.i(TAG, "通知服务器地址为空");
                        break;
                    case 1009:
                        Log.i(TAG, "用户open_uid为空");
                        break;
                    case 1010:
                        Log.i(TAG, "产品号为空");
                        break;
                    case 1011:
                        Log.i(TAG, "产品名称为空");
                        break;
                    case 1012:
                        Log.i(TAG, "未登录或APP_KEY无效");
                        break;
                    case 8888:
                        Log.i(TAG, "未调用XYPaySDK.init()方法");
                        break;
                }
            }

            // Only logs the finish code.
            public void onPayFinished(int errorCode) {
                Log.i(TAG, "支付回调结果: " + errorCode);
            }
        };
        // The SDK opens its screens, so the call is made on the UI thread.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkManager.pay(mainActivity, payArgs, startCallback);
            }
        });

    }

    /**
     * Starts the SDK logout. The callback's switch has only a default branch, so every result is
     * ignored.
     */
    public void logout() {
        SdkManager.logout(mainActivity, new LogoutCallback() {
            @Override
            public void onLogout(LogoutInfo logoutInfo) {
                switch (logoutInfo.getResultCode()) {
                    default:
                        break;
                }
            }
        });
    }

    public void switchAccount() {
        // Result 1001 is handled as in login, setting m_AccountID and sending code 12. Other
        // results are only logged, and 1002 also calls switchAccount again, so each further 1002
        // repeats the attempt.
        SdkManager.changeAccount(mainActivity, new LoginCallback() {
            @Override
            public void onLogin(LoginInfo loginInfo) {

                if (loginInfo.getResultCode() == 1001) {
                    String accountId = SessionStore.getUid(mainActivity);
                    String token = PreferenceUtils.getToken(mainActivity);
                    String appId = SessionStore.getAppId(mainActivity);
                    m_AccountID = accountId;
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("account", m_AccountID);
                        jsonObject.put("token", token);
                        jsonObject.put("account_id", m_AccountID);
                        jsonObject.put("appId", appId);
                        m_Message.put("code", 12);
                        m_Message.put("info", jsonObject);
                        UniversalUtil.sendMessageToUnity(m_Message);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    Log.i(TAG, "changAccount" + accountId);
                } else if (loginInfo.getResultCode() == 1000) {
                    Log.i(TAG, "APP_ID未在AndroidManifest.xml中配置");
                } else if (loginInfo.getResultCode() == 1002) {
                    Log.i(TAG, "登录失败");
                    switchAccount();
                } else if (loginInfo.getResultCode() == 1003) {
                    Log.i(TAG, "登录取消");
                }
            }
        });
    }


    public void createRole(String serverId, String roleName, String roleId) {
        SdkManager.createRole(serverId, roleName, roleId);
    }

    public void enterWorld(String serverId, String roleId, String gold, String roleName, String level) {
        // The arguments are reordered here: roleName goes second and roleId third.
        SdkManager.roleLogin(serverId, roleName, roleId, gold, level);

    }

    /**
     * Reports registration for m_AccountID, so it carries an ID only after a successful login or
     * switch.
     */
    public void SendRegisterEvent() {
        Tracking.setRegisterWithAccountID(m_AccountID);
    }

    /**
     * Reports login for the same m_AccountID and so depends on the same earlier login.
     */
    public void SendLoginEvent() {
        Tracking.setLoginSuccessBusiness(m_AccountID);
    }

    /**
     * Both download events report hot activation to the SDK, and they differ only in the tag
     * string passed.
     */
    public void DownloadStart() {
        SdkManager.hotActivation(mainActivity, "hotStart");
    }

    public void DownloadEnd() {
        SdkManager.hotActivation(mainActivity, "hotEnd");
    }
}

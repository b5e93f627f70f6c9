/*
 * One shared instance holds the in-memory account list and the current account, and turns each
 * screen's action into a named server request. Request methods build a parameter map, adding uid
 * and token through sessionParams when the call acts on the logged-in account, and hand it to
 * post. post appends appid and did, shows a progress dialog keyed by the NetAction and runs
 * request on a new thread. saveAccount is the common end of a successful login or registration,
 * writing the session to the preferences, the account map and the account file; finishLogin then
 * reports the stored session to the game.
 */
package com.ralvinex.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalvolin.net.ApiConfig;
import com.dalvolin.pay2.SessionStore;
import com.game.sdk.core.CrashReporter;
import com.game.sdk.model.LoginInfo;
import com.ralvinex.bean.AccountInfo;
import com.ralvinex.bean.ResponseBean;
import com.ralvinex.net.NetAction;
import com.ralvinex.net.NetCallback;
import com.ralvinex.utils.AccountFileUtils;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.StringUtils;
import com.ralvinex.utils.YpfUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The login SDK's account state and its requests to the login server. Each request is a form POST
 * to ApiConfig.getBaseUrl() + path on a worker thread; the reply comes back to the callback on the
 * main thread. A failed request answers code -1, so every screen can show a message.
 */
public class LoginManager {
    /**
     * Created lazily under the class lock in getInstance; nothing replaces or clears it.
     */
    private static LoginManager instance;

    /** Known accounts by account name: saved ones, the file's and the server's for this device. */
    private final Map<String, AccountInfo> accountMap = new LinkedHashMap<String, AccountInfo>();
    /**
     * The account of the current session; set by setAccountInfo and cleared by reset.
     */
    private AccountInfo mAccountInfo;
    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    // ---- local accounts ----

    /** Forgets the current account; the known accounts stay. */
    public void reset() {
        mAccountInfo = null;
    }

    public List<String> getAccountList() {
        // Returns a copy of the names, in the order each name was first added, since putting an
        // existing key into a LinkedHashMap again keeps its place.
        return new ArrayList<String>(accountMap.keySet());
    }

    public Map<String, AccountInfo> getAccountMap() {
        // Returns the live map, so callers' changes show up in what getAccountList reports.
        return accountMap;
    }

    /** A server entry without a password never replaces one that has it. */
    public void addAccount(AccountInfo info) {
        AccountInfo old = accountMap.get(info.getAccount());
        // Example: a saved entry with password "123456" is kept when a later entry for the same
        // name has an empty password; a non-empty new password, or no saved entry, lets the new
        // one in.
        if (old != null && !StringUtils.isEmpty(old.getPassword()) && StringUtils.isEmpty(info.getPassword())) {
            return;
        }
        accountMap.put(info.getAccount(), info);
    }

    public void setAccountInfo(AccountInfo info) {
        mAccountInfo = info;
        // Unlike addAccount, this always overwrites the map entry, even when that drops a stored
        // password.
        accountMap.put(info.getAccount(), info);
    }

    /**
     * Stores a successful login reply: the session in the preferences (with the resource_id the
     * payment side checks), the account in memory and in the account file, and the last login.
     */
    public void saveAccount(ResponseBean bean, String pwd, String account) {
        Context ctx = BaseAnchorImpl.sAppContext;
        // Only the JSONObject constructor can throw here, since the opt getters return defaults;
        // on a bad reply nothing at all is stored.
        try {
            JSONObject data = new JSONObject(bean.getData().toString());
            String uid = data.optString("uid");
            // uid 可能带小数部分，只保留整数部分
            if (uid.contains(".")) {
                // Example: "10234.0" becomes "10234"; a uid without a dot is kept as is.
                uid = uid.substring(0, uid.indexOf("."));
            }
            String token = data.optString("token");
            // The stored user name falls back to the account that was sent when the reply has no
            // username.
            String userName = data.optString("username", account);
            String phone = data.optString("phone");
            CrashReporter.logMessage(uid);
            PreferenceUtils.setUid(ctx, uid);
            PreferenceUtils.setToken(ctx, token);
            PreferenceUtils.setUserName(ctx, userName);
            // A missing idcard counts as 0, which finishLogin reads as not verified.
            PreferenceUtils.setIdCard(ctx, data.optInt("idcard", 0));
            PreferenceUtils.setResourceId(ctx, data.optString("resource_id"));
            // The account name, not the reply's username, keys the map and the file entry.
            AccountInfo info = new AccountInfo(uid, phone, pwd, token, account);
            setAccountInfo(info);
            AccountFileUtils.saveAccountToFile(info);
            // Fields are joined with "&#&": account "abc", password "123456", uid "10234" and
            // token "t1" give "abc&#&123456&#&10234&#&t1".
            PreferenceUtils.setLastUserLogin(ctx, account + "&#&" + pwd + "&#&" + uid + "&#&" + token);
        } catch (JSONException e) {
            Log.e("xy", "bad login reply", e);
        }
    }

    /**
     * Hands the stored login to the game (1001) and closes the login screen.
     */
    public void finishLogin(Context ctx) {
        Context app = BaseAnchorImpl.sAppContext;
        LoginInfo info = new LoginInfo();
        info.setResultCode(1001);
        // userId stays 0 when the stored uid is empty or not an integer, for example "10234.0".
        int userId = 0;
        try {
            userId = Integer.parseInt(SessionStore.getUid(app));
        } catch (NumberFormatException e) {
            // no numeric uid stored
        }
        info.setUserId(userId);
        info.setUserName(PreferenceUtils.getUserName(app));
        info.setToken(PreferenceUtils.getToken(app));
        // Any non-zero idcard value counts as verified.
        info.setRealNameVerified(PreferenceUtils.getIdCard(app) != 0);
        // isLogin is set before the callback runs, so code called from onLogin already sees the
        // session as logged in.
        BaseAnchorImpl.isLogin = true;
        if (BaseAnchorImpl.loginCallback != null) {
            BaseAnchorImpl.loginCallback.onLogin(info);
        }
        // A non-Activity context is accepted; the callback still runs but no screen is closed.
        if (ctx instanceof Activity) {
            ((Activity) ctx).finish();
        }
    }

    // ---- requests ----

    public void checkLogin(NetCallback<ResponseBean> cb) {
        post("/user/check_login", sessionParams(), NetAction.EVENT_CHECK_LOGIN, cb);
    }

    /** Logs in with the password, or with the uid and token of a stored login. */
    public void login(NetCallback<ResponseBean> cb, String account, String pwd, String uid, String token) {
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("username", account);
        // Whichever of password or uid/token goes unused may be null; request sends null values as
        // empty strings.
        p.put("password", pwd);
        p.put("uid", uid);
        p.put("token", token);
        post("/user/login", p, NetAction.EVENT_ACCOUNT_LOGIN, cb);
    }

    /** The account names the server knows for this device (did). */
    public void requestAccountsByEquip(NetCallback<ResponseBean> cb) {
        // Only appid and did are sent, which post adds to this empty map.
        post("/user/accounts_by_did", new LinkedHashMap<String, String>(), NetAction.EVENT_GET_UNAME_BY_EQUIP, cb);
    }

    /** Registers an account; an empty account lets the server pick the name. */
    public void register(NetCallback<ResponseBean> cb, String account, String pwd) {
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("username", account);
        p.put("password", pwd);
        post("/user/register", p, NetAction.EVENT_PWD_REG, cb);
    }

    /** Asks the server for a free account name. */
    public void requestRandomName(NetCallback<ResponseBean> cb) {
        post("/user/random_name", new LinkedHashMap<String, String>(), NetAction.EVENT_GET_RANDOM_LOGIN, cb);
    }

    public void requestMobileCode(Context ctx, NetCallback<ResponseBean> cb, String phone) {
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("phone", phone);
        post("/sms/login_code", p, NetAction.EVENT_NEW_MOB_LOGIN_CODE, cb);
    }

    /** Logs in with the phone and SMS code; a new phone is registered with pwd. */
    public void registerByMobile(Context ctx, NetCallback<ResponseBean> cb, String phone, String code, String pwd) {
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("phone", phone);
        p.put("code", code);
        p.put("password", pwd);
        post("/user/mobile_login", p, NetAction.EVENT_MOB_LOGIN_REG, cb);
    }

    public void requestFindPwdCode(NetCallback<ResponseBean> cb, String phone) {
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("phone", phone);
        post("/sms/find_pwd_code", p, NetAction.EVENT_FIND_PWD_GET_CODE, cb);
    }

    public void resetPassword(NetCallback<ResponseBean> cb, String phone, String code, String newPwd) {
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("phone", phone);
        p.put("code", code);
        p.put("password", newPwd);
        post("/user/reset_pwd", p, NetAction.EVENT_FIND_PWD_RESET, cb);
    }

    public void sendPhoneCode(NetCallback<ResponseBean> cb, String phone) {
        // sessionParams returns a fresh map, so adding keys here does not touch any other request.
        Map<String, String> p = sessionParams();
        p.put("phone", phone);
        post("/sms/bind_code", p, NetAction.EVENT_BOUND_MOBILE_GET_CODE, cb);
    }

    public void bindPhone(NetCallback<ResponseBean> cb, String phone, String code) {
        Map<String, String> p = sessionParams();
        p.put("phone", phone);
        p.put("code", code);
        post("/user/bind_phone", p, NetAction.EVENT_BOUND_MOBILE, cb);
    }

    /** The phone bound to the logged-in account: data {"phone"}. */
    public void queryBindPhone(NetCallback<ResponseBean> cb) {
        post("/user/bind_info", sessionParams(), NetAction.EVENT_QUERY_BIND_PHONE, cb);
    }

    public void changePassword(NetCallback<ResponseBean> cb, String oldPwd, String newPwd) {
        Map<String, String> p = sessionParams();
        p.put("old_password", oldPwd);
        p.put("password", newPwd);
        post("/user/change_pwd", p, NetAction.EVENT_CHANGE_PWD, cb);
    }

    public void realName(NetCallback<ResponseBean> cb, String name, String idNo) {
        Map<String, String> p = sessionParams();
        p.put("name", name);
        p.put("id_no", idNo);
        post("/user/real_name", p, NetAction.EVENT_REAL_NAME, cb);
    }

    /** The account's orders: data is an array of {order_id, money, time, status}. */
    public void getPayHistory(NetCallback<ResponseBean> cb) {
        post("/user/pay_history", sessionParams(), NetAction.EVENT_PAY_HISTORY, cb);
    }

    /** A statistics report; nobody waits for the reply. */
    public void postEvent(String event, String type) {
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("event", event);
        p.put("type", type);
        p.put("uid", SessionStore.getUid(BaseAnchorImpl.sAppContext));
        // With no callback, post shows no progress dialog and the worker drops the reply.
        post("/stat/event", p, null, null);
    }

    // ---- sender ----

    private Map<String, String> sessionParams() {
        Context ctx = BaseAnchorImpl.sAppContext;
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("uid", SessionStore.getUid(ctx));
        p.put("token", PreferenceUtils.getToken(ctx));
        return p;
    }

    private void post(final String path, final Map<String, String> params, final NetAction action,
                      final NetCallback<ResponseBean> cb) {
        Context ctx = BaseAnchorImpl.sAppContext;
        // These are put into the caller's map, so a caller key of the same name is overwritten.
        params.put("appid", SessionStore.getAppId(ctx));
        params.put("did", PreferenceUtils.getDid(ctx));
        if (cb != null) {
            // The dialog is tied to the action so that a cancel can be matched when the reply
            // comes back.
            YpfUtils.showProgress(action);
        }
        // Each call starts its own thread, so concurrent requests have no ordering between their
        // replies.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ResponseBean bean = request(path, params);
                if (cb == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        YpfUtils.dismissProgress();
                        // The user cancelled the progress dialog for this request.
                        if (YpfUtils.actionCancelStack != null && YpfUtils.actionCancelStack.remove(action)) {
                            return;
                        }
                        // onSuccess is the only callback, so receivers tell success from failure
                        // by getCode alone.
                        cb.onSuccess(action, bean);
                    }
                });
            }
        }).start();
    }

    private static ResponseBean request(String path, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Pairs are joined in the map's insertion order and URL-encoded as UTF-8, so
                // username "a b" and password "1&2" give "username=a+b&password=1%262".
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(ApiConfig.getBaseUrl() + path).openConnection();
            // Connecting and reading each time out after 10 seconds; a timeout is caught below and
            // reported as a failed request.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200 is reported the same way as a network failure, without
            // reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new ResponseBean(-1, "网络连接失败", "");
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop; the whole body is buffered
            // before parsing.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return ResponseBean.parse(body.toString("UTF-8"));
        } catch (Exception e) {
            Log.e("xy", "request " + path + " failed", e);
            return new ResponseBean(-1, "网络连接失败", "");
        } finally {
            if (conn != null) {
                // disconnect runs on every path, including the early non-200 return.
                conn.disconnect();
            }
        }
    }
}

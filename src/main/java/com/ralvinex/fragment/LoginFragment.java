/*
 * Runs the login screen: on creation it either validates the stored session, logs in automatically
 * with a single saved account, or shows a login or login-type view. Each screen is a holder object
 * that fills mLayoutMain, and only one is attached at a time. Screens change through switchHolder
 * in response to EventBus events, uiHandler messages and LoginManager network results arriving in
 * onSuccess. onCreateView must set mLayoutMain and mContext before initViews, because every
 * switchHolder call uses both.
 */
package com.ralvinex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.event.bus.Event;
import com.event.bus.EventBus;
import com.dalvolin.pay2.SessionStore;
import com.game.sdk.core.CrashReporter;
import com.ralvinex.manager.LoginManager;
import com.ralvinex.bean.AccountInfo;
import com.ralvinex.bean.ResponseBean;
import com.ralvinex.net.NetAction;
import com.ralvinex.net.NetCallback;
import com.ralvinex.holder.XYFindPwdGetCodeHolder;
import com.ralvinex.holder.XYFindPwdResetHolder;
import com.ralvinex.holder.XYLayoutHolder;
import com.ralvinex.holder.XYLoginHolder;
import com.ralvinex.holder.XYLoginLoadingHolder;
import com.ralvinex.holder.XYMgAccountLoginHolder;
import com.ralvinex.holder.XYMgReginHolder;
import com.ralvinex.holder.XYOneKeyReginHolder;
import com.ralvinex.holder.XYPhoneReginHolder;
import com.ralvinex.holder.XYPhoneReginSecurityCodeHolder;
import com.ralvinex.holder.XYReginSuccessHolder;
import com.ralvinex.holder.XYResetPwdConfirmHolder;
import com.ralvinex.holder.XYSelectLoginTypeHolder;
import com.ralvinex.utils.AccountFileUtils;
import com.ralvinex.utils.AccountListCallback;
import com.ralvinex.utils.HolderType;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

import java.util.List;

/**
 * LoginManager requests made with this fragment as callback report back through onSuccess, where
 * the NetAction tells which request finished.
 */
public class LoginFragment extends Fragment implements NetCallback<ResponseBean> {

    /**
     * Container that each holder fills through fillViewHolder and clears through removeViewHolder.
     */
    LinearLayout mLayoutMain;
    /**
     * The holder now on screen and its type; switchHolder compares mHolderType to skip rebuilding
     * the same screen.
     */
    private XYLayoutHolder mLayoutHolder;
    private HolderType mHolderType;
    private Context mContext;

    /**
     * Passed to the XYSelectLoginTypeHolder constructor, so it must hold its final value before
     * LOGIN_TYPE is shown; only an equip lookup returning a code other than 0 or 2 sets it true.
     */
    boolean hasQuickLogin = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Layouts and ids are looked up by name through ResourceUtils rather than through R
        // constants.
        View v = inflater.inflate(ResourceUtils.getResId(getActivity(), "layout", "xy_login_fragment"), container,
                false);

        mLayoutMain= (LinearLayout) v.findViewById(ResourceUtils.getResId(getActivity(), "id", "login_fragment_main_layout"));
        // Set before initViews, since initViews can reach switchHolder synchronously and holders
        // are built with this context.
        mContext = getActivity();
        initViews();
        return v;
    }

    /**
     * Message codes handled by uiHandler; GOLOGINTYPE shows LOGIN, EQUIP asks the server about
     * this device, DOLOGIN logs in with an AccountInfo.
     */
    private static final int GOLOGINTYPE = 100;
    private static final int EQUIP = 200;

    private static final int DOLOGIN = 300;

    /**
     * True when a stored change-account flag was found; it blocks both session validation and
     * single-account auto-login.
     */
    private boolean isChangeAccount = false;

    void initViews() {
        // Any non-empty stored value counts as a request to change account; clearing it right away
        // means it applies to this start only.
        isChangeAccount = !TextUtils.isEmpty(PreferenceUtils.getHasChangeAccount(getActivity()));
        if(isChangeAccount) {
            PreferenceUtils.setHasChangeAccount(getActivity(), "");
            CrashReporter.logMessage(null);
        }

        // Cleared before any request below is started.
        LoginManager.getInstance().reset();
        // With a network and no account change, the stored session is checked first; otherwise the
        // saved account list decides the screen.
        if(NetworkUtils.isNetworkAvailable(getActivity())
                && !isChangeAccount) { // 如果有网络的话， 需要判断是否是自动登陆
            showLastLoginHistory();
        } else {
            getAccountList();
        }

        // The did is only written when missing, so it stays fixed once set; at 1234 ms it would be
        // "A1234".
        if(TextUtils.isEmpty(PreferenceUtils.getDid(getActivity()))) { // 确保有一个did
            PreferenceUtils.setDid(getActivity(), getUniqDid());
        }

        // Registered after the initial flow has been started, so events posted before this line
        // are not received here.
        EventBus.getInstance().register(this);
    }

    private void showLastLoginHistory() {
        String uid = SessionStore.getUid(getActivity());
        String token = PreferenceUtils.getToken(getActivity());
        // Both uid and token are needed to validate a session; if either is empty the account list
        // decides instead.
        if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            getAccountList();
            return;
        }
        CrashReporter.logMessage(uid);
        // The answer arrives in onSuccess as EVENT_CHECK_LOGIN.
        LoginManager.getInstance().checkLogin(this);
    }

    private String getUniqDid() {
        return "A"+ System.currentTimeMillis();
    }

    /**
     * Messages are handled on the looper of the thread that creates this fragment; the
     * account-file callbacks below post here instead of switching screens themselves.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GOLOGINTYPE:
                    hasQuickLogin = false;
                    switchHolder(HolderType.LOGIN);
                    break;
                case EQUIP:
                    // The result returns to onSuccess as EVENT_GET_UNAME_BY_EQUIP.
                    LoginManager.getInstance().requestAccountsByEquip(LoginFragment.this);
                    break;
                case DOLOGIN:
                    AccountInfo info = (AccountInfo) msg.obj;
                    // The account and password are kept because a successful EVENT_ACCOUNT_LOGIN
                    // passes them to saveAccount.
                    mAccount = info.getAccount();
                    mPwd = info.getPassword();
                    LoginManager.getInstance().login(LoginFragment.this,
                            info.getAccount(), info.getPassword(), "", "");
                    break;
                default:
                    break;
            }
            // Returning false lets Handler.handleMessage run as well.
            return false;
        }
    });

    private void getAccountList() {
        // With an empty in-memory list the account file is read: any saved account leads to LOGIN,
        // none to the equip lookup.
        if(LoginManager.getInstance().getAccountList().size() == 0) {
            AccountFileUtils.getAccounts(new AccountListCallback() {
                @Override
                public void callback(List<AccountInfo> vlist) {
                    if(vlist.size() > 0) {
                        Message msg = new Message();
                        msg.what = GOLOGINTYPE;
                        msg.obj = null;
                        uiHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = EQUIP;
                        msg.obj = null;
                        uiHandler.sendMessage(msg);
                    }
                }
            });
        } else {
            hasQuickLogin = false;
            // Exactly one account in memory and no account change means auto-login; the file is
            // read again and must also hold exactly one entry, so 1 in memory but 2 in the file
            // sends EQUIP instead of DOLOGIN.
            if(!isChangeAccount && LoginManager.getInstance().getAccountList().size() == 1) {// 自动登陆填充password
                AccountFileUtils.getAccounts(new AccountListCallback() {
                    @Override
                    public void callback(List<AccountInfo> vlist) {
                        if(vlist.size() == 1) {
                            Message msg = new Message();
                            msg.what = DOLOGIN;
                            msg.obj = vlist.get(0);
                            uiHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = EQUIP;
                            msg.obj = null;
                            uiHandler.sendMessage(msg);
                        }
                    }
                });
            } else {
                // Two or more accounts, or an account change, go straight to the manual login
                // view.
                switchHolder(HolderType.LOGIN);
            }
        }
    }

    /**
     * For the cases that pass data, the listed keys must be present, since toString is called on
     * each value; only EVENT_MG_LOGIN checks for a missing account.
     */
    public void onEventMainThread(Event event) {
        switch (event.type) {
            case VIEW_LOGIN:
                switchHolder(HolderType.LOGIN);
                break;
            case VIEW_PHONE_REGIN:
                switchHolder(HolderType.PHONE_REGIN);
                // The instanceof check also covers the same-type case, where switchHolder returned
                // early and the existing holder receives the new data.
                if(mLayoutHolder instanceof XYPhoneReginHolder) {
                    ((XYPhoneReginHolder) mLayoutHolder).setFrom(event.data.get("state").toString());
                }
                break;
            case VIEW_PHONE_REGIN_SECURITY_CODE:
                switchHolder(HolderType.PHONE_REGIN_SECURITY_CODE);
                if(mLayoutHolder instanceof XYPhoneReginSecurityCodeHolder) {
                    ((XYPhoneReginSecurityCodeHolder) mLayoutHolder).setRegMobile(event.data.get("phone").toString(), event.data.get("state").toString());
                }
                break;
            case VIEW_ONE_KEY_REGIN:
                switchHolder(HolderType.ONE_KEY_REGIN);
                break;
            case VIEW_REGIN_SUCCESS:
                switchHolder(HolderType.REGIN_SUCCESS);
                if(mLayoutHolder instanceof XYReginSuccessHolder) {
                    ((XYReginSuccessHolder) mLayoutHolder).showAccountPwdInfo(event.data.get("account").toString(), event.data.get("pwd").toString());
                }

                break;
            case VIEW_FIND_PWD_GET_CODE:
                switchHolder(HolderType.FIND_PWD_GET_CODE);
                if(mLayoutHolder instanceof XYFindPwdGetCodeHolder) {
                    ((XYFindPwdGetCodeHolder) mLayoutHolder).setFrom(event.data.get("state").toString());
                }
                break;
            case VIEW_FIND_PWD_RESET:
                switchHolder(HolderType.FIND_PWD_RESET);
                if(mLayoutHolder instanceof XYFindPwdResetHolder) {
                    ((XYFindPwdResetHolder) mLayoutHolder).setPhone(event.data.get("phone").toString(), event.data.get("account").toString());
                }
                break;
            case EVENT_OTHER_WAY:
                switchHolder(HolderType.LOGIN_TYPE);
                break;
            case EVENT_MG_LOGIN:
                switchHolder(HolderType.MG_ACCOUNT_LOGIN);
                if(mLayoutHolder instanceof XYMgAccountLoginHolder) {
                    if(event.data.get("account") != null && !TextUtils.isEmpty(event.data.get("account").toString())) {
                        ((XYMgAccountLoginHolder) mLayoutHolder).updateAccount(event.data.get("account").toString());
                    }
                }

                break;
            case EVENT_MG_REGISTER:
                switchHolder(HolderType.MG_ACCOUNT_REGISTER);
                break;
            // 重置密码
            case EVENT_RESET_CONFIRM:
                switchHolder(HolderType.MG_RESET_CONFIRM);
                break;
            default:
                break;
        }
    }

    /**
     * Returning early for the current type keeps the screen and whatever the user entered;
     * otherwise the old holder is detached before the new one is built.
     */
    final void switchHolder(HolderType type) {
        if (mHolderType == type) {
            return;
        }
        if (mLayoutHolder != null) {
            mLayoutHolder.removeViewHolder();
            mLayoutHolder = null;
        }
        switch (type) {
            case LOGIN:
                mLayoutHolder = new XYLoginHolder(mContext);
                break;
            case ONE_KEY_REGIN:
                mLayoutHolder = new XYOneKeyReginHolder(mContext);
                break;
            case PHONE_REGIN:
                mLayoutHolder = new XYPhoneReginHolder(mContext);
                break;
            case PHONE_REGIN_SECURITY_CODE:
                mLayoutHolder = new XYPhoneReginSecurityCodeHolder(mContext);
                break;
            case FIND_PWD_GET_CODE:
                mLayoutHolder = new XYFindPwdGetCodeHolder(mContext);
                break;
            case FIND_PWD_RESET:
                mLayoutHolder = new XYFindPwdResetHolder(mContext);
                break;
            case REGIN_SUCCESS:
                mLayoutHolder = new XYReginSuccessHolder(mContext);
                break;
            case LOGIN_LOADING:
                mLayoutHolder = new XYLoginLoadingHolder(mContext);
                break;
            case LOGIN_TYPE:
                // hasQuickLogin is read only here, when the holder is built.
                mLayoutHolder = new XYSelectLoginTypeHolder(mContext, hasQuickLogin);
                break;
            case MG_ACCOUNT_LOGIN: // 登陆界面
                mLayoutHolder = new XYMgAccountLoginHolder(mContext);
                break;
            case MG_ACCOUNT_REGISTER: // 注册界面
                mLayoutHolder = new XYMgReginHolder(mContext);
                break;
            case MG_RESET_CONFIRM: // 重置密码
                mLayoutHolder = new XYResetPwdConfirmHolder(mContext);
                break;
        }
        if (mLayoutHolder != null) {
            mLayoutHolder.fillViewHolder(mLayoutMain);
            // mHolderType is only updated when a holder was built and attached.
            mHolderType = type;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the holder and unregistering stop further screen switches and event delivery
        // to this fragment.
        if (mLayoutHolder != null) {
            mLayoutHolder.removeViewHolder();
            mLayoutHolder = null;
        }
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Credentials from the latest DOLOGIN, saved after a successful EVENT_ACCOUNT_LOGIN.
     */
    String mAccount = "";
    String mPwd = "";

    @Override
    public void onSuccess(NetAction action, ResponseBean responseBean) {
        // Code 0 means success; actions without a case here are ignored.
        switch (action) {
            case EVENT_CHECK_LOGIN: // 自动登陆
                // A valid stored session finishes login without showing any screen.
                if(responseBean.getCode() == 0) {
                    LoginManager.getInstance().finishLogin(getActivity());
                } else { // 调出登陆界面，登陆
                    switchHolder(HolderType.LOGIN);
                }

                break;

            case EVENT_GET_UNAME_BY_EQUIP:
                // Codes 0 and 2 show the plain login view; any other code, such as 1, sets
                // hasQuickLogin before LOGIN_TYPE so the holder can offer quick login.
                if(responseBean.getCode() == 0 || responseBean.getCode() == 2) {
                    hasQuickLogin = false;
                    switchHolder(HolderType.LOGIN);
                } else {
                    hasQuickLogin = true;
                    switchHolder(HolderType.LOGIN_TYPE);
                }
                break;

            case EVENT_ACCOUNT_LOGIN: // 自动登陆
                if(responseBean.getCode() == 0) {
                    // Only a successful login saves the account, together with the password and
                    // name kept from DOLOGIN.
                    LoginManager.getInstance().saveAccount(responseBean, mPwd, mAccount);
                    LoginManager.getInstance().finishLogin(getActivity());
                } else {
                    // On failure the login view is shown first, then the server message appears as
                    // a toast.
                    switchHolder(HolderType.LOGIN);
                    ToastUtils.showLongToast(getActivity(), responseBean.getMessage());
                }
                break;

        }
    }
}

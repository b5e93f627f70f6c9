/*
 * Runs the phone-number register/login screen: it inflates its layout into a parent, wires the
 * clicks, and sends requests through mUsrMgr whose replies arrive in onSuccess keyed by NetAction.
 * The next button checks the network, the agreement flag and the phone format, then sends the
 * phone, the typed code and a fresh six-digit password. A new-account reply saves that password.
 * Otherwise the password comes from LoginManager's account map, or else from the account file
 * through uiHandler. mMobile, mBean and randomPwd carry state from the click to these later
 * callbacks, so fillViewHolder must run before any click.
 */
package com.ralvinex.holder;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.event.bus.Event;
import com.event.bus.EventBus;
import com.event.bus.EventType;
import com.ralvinex.bean.AccountInfo;
import com.ralvinex.bean.ResponseBean;
import com.ralvinex.net.NetAction;
import com.ralvinex.ui.ProtocolActivity;
import com.ralvinex.utils.AccountFileUtils;
import com.ralvinex.utils.AccountListCallback;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.StringUtils;
import com.ralvinex.utils.ToastUtils;
import com.dalvolin.net.JsonParser;
import com.game.sdk.core.CrashReporter;
import com.ralvinex.manager.LoginManager;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * @brief 手机注册
 */
public class XYPhoneReginHolder extends XYLayoutHolder implements View.OnClickListener{
    /**  控制是否选中 */
    private boolean check = true;
    /**  输入手机号码 */
    private EditText mRegPhoneEt;
    /** 输入验证码 */
    private EditText mRegCodeEt;
    /** 阅读选择 */
    private ImageView mCheckXieyi;
    /** 验证码 */
    TextView mTvGetCode;
    /**
     * Set from the phone field on each next or get-code click; later replies and the file lookup
     * use it as the account key, so it must still be the number the pending request was sent for.
     */
    String mMobile;

    /**  保存响应的结果 */
    ResponseBean mBean;
    /**
     *  构造函数
     * @param context Android上下文
     */
    public XYPhoneReginHolder(Context context) {
        super(context);
    }

    /**
     * @brief  填充注册布局的界面
     * @param parentView 上一层view容器
     */
    @Override
    public void fillViewHolder(ViewGroup parentView) {
        this.mParentView = parentView;
        // The layout is found by name at runtime through ResourceUtils and inflated with a null
        // root, so the layout params are given when it is added below.
        mMyView = mInflater.inflate(ResourceUtils.getResId(getContext(), "layout", "xy_holder_phone_regin"), null);

        // -1 is MATCH_PARENT, so the screen fills the parent in both directions.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
        mParentView.addView(mMyView, params);
        // Every view field is found inside mMyView here, so clicks and timer calls before this
        // point would hit null fields.
        initUI();
    }

    /**
     * @brief 初始化UI
     */
    @Override
    protected void initUI() {
        mRegPhoneEt = (EditText) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "xy_reg_mobile_et"));
        mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "reg_next_tv")).setOnClickListener(this);
        mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "iv_back")).setOnClickListener(this);
        mTvGetCode = (TextView) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "reg_mobile_code_tv"));
        mTvGetCode.setOnClickListener(this);
        mRegCodeEt = (EditText) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "xy_reg_code_et"));

        mCheckXieyi = (ImageView) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "onekeyregin_holder_check_xieyi_iv"));
        mCheckXieyi.setOnClickListener(this);
        // The check image and the agreement label get separate listeners: the image toggles the
        // flag and the label opens the agreement page.
        mMyView.findViewById(ResourceUtils.getResId(getContext(),"id", "onekeyregin_holder_xieyi_tv")).setOnClickListener(this);

    }

    /**
     * Left empty, so any message passed to this holder has no effect.
     */
    @Override
	public void updateViewHolder(Message msg){

	}
    /** 保存不同入口的信息 */
    private String mFrom;

    /**
     * Only the exact value "accout_login" sends the back button to account login; any other value,
     * including null, posts EVENT_OTHER_WAY.
     */
    public void setFrom(String from){
    	this.mFrom = from;
	}

    @Override
    public void onClick(View view) {
        // Ids are resolved by name on every click and compared in turn. For the next button the
        // checks run network first, then agreement, then phone format, and the first failure shows
        // a toast and stops.
        if (view.getId() == ResourceUtils.getResId(getContext(), "id", "reg_next_tv")) {
            //判断网络是否可用
            if(!NetworkUtils.isNetworkAvailable(getContext())){
                ToastUtils.showShortToast(getContext(), "请先连接网络");
                return;
            }
            // check starts as true, so the agreement counts as accepted until the user unticks it.
            if (!check) {
                ToastUtils.showShortToast(getContext(), "请勾选协议");
                return;
            }

            mMobile = mRegPhoneEt.getText().toString();
            if(TextUtils.isEmpty(mMobile) || !StringUtils.isPhoneNumberValid(mMobile)) {
                ToastUtils.showShortToast(getContext(), "手机号码为空或者格式不正确");
            	return;
			}

            // The code is trimmed but not checked here, so an empty code is still sent.
            String code = mRegCodeEt.getText().toString().trim();
            // A new password is made on each attempt and kept in the field, so a new-account reply
            // saves the same value that was sent with the request.
            randomPwd = getRandomPwd();
            mUsrMgr.registerByMobile( getContext(), this, mMobile,  code, randomPwd );
        } else if (view.getId() == ResourceUtils.getResId(getContext(), "id", "iv_back")) {
            // TextUtils.equals returns false for a null mFrom, so an unset entry point falls to
            // the else branch.
            if(TextUtils.equals(mFrom, "accout_login")){
                EventBus.getInstance().post(Event.create(EventType.EVENT_MG_LOGIN));
            }else{
                EventBus.getInstance().post(Event.create(EventType.EVENT_OTHER_WAY));
            }
        } else if (view.getId() == ResourceUtils.getResId(getContext(), "id", "reg_mobile_code_tv")) {
            //判断网络是否可用
            if(!NetworkUtils.isNetworkAvailable(getContext())){
                ToastUtils.showShortToast(getContext(), "请先连接网络");
            	return ;
            }
            mMobile = mRegPhoneEt.getText().toString();
            if(TextUtils.isEmpty(mMobile) || !StringUtils.isPhoneNumberValid(mMobile)) {
                ToastUtils.showShortToast(getContext(), "手机号码为空或者格式不正确");
            	return;
			}
            // The countdown does not start here; it starts only when EVENT_NEW_MOB_LOGIN_CODE
            // returns code 0.
            mUsrMgr.requestMobileCode( getContext(), this, mMobile);
        } else if (view.getId() == ResourceUtils.getResId(getContext(), "id", "onekeyregin_holder_check_xieyi_iv")) {//点击勾选框 触发事件
            // Flips the flag and swaps the drawable together, so the image always shows the
            // current state.
            if (check) {
                check = false;
                mCheckXieyi.setImageResource(ResourceUtils.getResId(getContext(), "drawable", "mg_register_protocol_unchecked"));
            } else {
                check = true;
                mCheckXieyi.setImageResource(ResourceUtils.getResId(getContext(), "drawable", "mg_register_protocol_checked"));
            }
        }else if(view.getId() == ResourceUtils.getResId(getContext(), "id", "onekeyregin_holder_xieyi_tv")){
            //显示协议界面
            if(!NetworkUtils.isNetworkAvailable(getContext())){
                ToastUtils.showShortToast(getContext(), "请先连接网络");
                return ;
            }
            Intent intent=new Intent(getContext(),ProtocolActivity.class);
            getContext().startActivity(intent);
        }

    }

    /**
     * 显示60秒倒计时按钮
     */
    public void showTimer() {
        // The button stays disabled for the 60 seconds, which blocks repeat code requests until
        // onFinish enables it again.
        mTvGetCode.setEnabled(false);
        new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                // The cast applies to the difference, then integer division drops the rest; for
                // example 59990 ms left gives 59890 / 1000 = 59, shown as "59s".
                int msec = (int) (millisUntilFinished - 100L) / 1000;
                StringBuffer s = new StringBuffer();
                s.append(msec).append("s");
                mTvGetCode.setText(s);
            }
            public void onFinish() {
                mTvGetCode.setText("重新获取");
                mTvGetCode.setEnabled(true);
            }
        }.start();
    }

    /**
     *  保存产生的随机密码
     */
    private String randomPwd;

    @Override
    public void onSuccess(NetAction event, ResponseBean bean) {
        // For each event, code 0 counts as success and any other code shows the server message.
        switch (event) {
            case EVENT_NEW_MOB_LOGIN_CODE:
                if(bean.getCode() == 0){
                    showTimer();
                }else{
                    ToastUtils.showLongToast(getContext(), bean.getMessage());
                }
                break;
                case EVENT_MOB_LOGIN_REG://手机登录或注册
                    if(bean.getCode() == 0){
                        //保存状态
                        mBean = bean;

                        try {
                            JSONObject jb = new JSONObject(bean.getData().toString());
                            //判断是保存的什么类型
                            if(jb.has("action_type") && jb.get("action_type") != null &&  TextUtils.equals(jb.getString("action_type"), "reg")){
                                //统计手机注册的个数
                                CrashReporter.logEvent("mobile");
                                try {
                                    // The uid goes as message what 3 to BaseAnchorImpl.mHandler
                                    // when that handler is set; a missing uid or other failure
                                    // here is ignored and does not stop the save.
                                    String uid = jb.get("uid").toString();
                                    //增加数据的统计
                                    Message appmsg =   new Message();
                                    appmsg.what = 3;
                                    appmsg.obj = uid;
                                    if(BaseAnchorImpl.mHandler!= null) {
                                        BaseAnchorImpl.mHandler.sendMessage(appmsg);
                                    }
                                }catch (Exception e){
                                    //nothing to do
                                }

                                //登录操作 使用的是随机产生的密码
                                LoginManager.getInstance().saveAccount(bean, randomPwd, mMobile);
                                //结束当前的页面
                                LoginManager.getInstance().finishLogin(getContext());
                            }else{
                                //使用 保存在本地文档中的手机登录的密码 然后进行登录
                                //判断本地是否保存了手机登录的密码
                                Map<String, AccountInfo> accountMap = LoginManager.getInstance().getAccountMap();
                                // A missing entry or an empty stored password falls back to the
                                // file lookup, which finishes login later through uiHandler, hence
                                // the returns without finishing here.
                                if(accountMap != null && accountMap.get(mMobile)!= null) {
                                    String passWord =  accountMap.get(mMobile).getPassword();
                                    if(TextUtils.isEmpty(passWord)){
                                        getSdPhonePass();
                                        return;
                                    }

                                    LoginManager.getInstance().saveAccount(bean,passWord, mMobile);
                                    //结束当前的页面
                                    LoginManager.getInstance().finishLogin(getContext());
                                }else{
                                    getSdPhonePass();
                                    return;
                                }
                            }
                        }catch(Exception e){

                        }
                    }else{
                        ToastUtils.showLongToast(getContext(), bean.getMessage());
                    }
                    break;
            case EVENT_CHECK_MOBILE://检查手机号码
                if(bean.getCode() == 0){
                    // The reply's state value is sent with the phone in the event that opens the
                    // security-code view.
                    String state = JsonParser.getJsonString(bean.getData().toString(), "state");
                    //跳转到显示验证码的页面
                    Event securityCodeEvent = Event.create(EventType.VIEW_PHONE_REGIN_SECURITY_CODE);
                    securityCodeEvent.data.put("phone", mMobile);
                    securityCodeEvent.data.put("state", state);

                    EventBus.getInstance().post(securityCodeEvent);

                }else{
                    ToastUtils.showShortToast(getContext(), bean.getMessage());
                }
                break;
        }
    }

    /**
     * The account list from the callback is not used directly; it is posted as an UPDATE message,
     * so matching, saving and finishing run in uiHandler.
     */
    private void getSdPhonePass() {
        //使用第二种方法来获取密码的信息
        AccountFileUtils.getAccounts(new AccountListCallback() {
            @Override
            public void callback(List<AccountInfo> accountList) {
                Message msg = new Message();
                msg.what = UPDATE;
                msg.obj = accountList;
                uiHandler.sendMessage(msg);
            }
        });
    }

    private static final int UPDATE = 100;
    /**
     * Built with a callback and no Looper, the handler is tied to the looper of the thread that
     * creates this holder, and the callback runs there.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE:
                    try {
                        List<AccountInfo> accountlist = (List<AccountInfo>) msg.obj;

                        String password = "";
                        // The whole list is scanned, so if the phone appears more than once the
                        // last match wins; no match leaves the password as "".
                        for (int i = 0; i < accountlist.size(); i++) {
                            AccountInfo accountInfo = accountlist.get(i);
                            if (TextUtils.equals(mMobile, accountInfo.getPhone())) {
                                password = accountInfo.getPassword();
                            }
                        }
                        LoginManager.getInstance().saveAccount(mBean, password, mMobile);
                        //结束当前的页面
                        LoginManager.getInstance().finishLogin(getContext());
                    }catch(Exception e){
                        // Any failure, such as a null list, still saves the account with an empty
                        // password and finishes login, so the screen is closed either way.
                        LoginManager.getInstance().saveAccount(mBean, "", mMobile);
                        //结束当前的页面
                        LoginManager.getInstance().finishLogin(getContext());
                    }
                    return false;
            }
            return false;
        }
    });


    //获取随机数产生密码
    private String getRandomPwd(){
        // Builds six digits, each from 0 to 9, by string concatenation, so leading zeros are kept;
        // for example draws 0, 4, 8, 2, 7, 1 give "048271".
        String pwd = "";
        Random random = new SecureRandom();
        for (int i = 0; i < 6; i++) {
            //产生0-9的随机数
            int num = random.nextInt(10);
            pwd += num;
        }
      return pwd;
    }
}

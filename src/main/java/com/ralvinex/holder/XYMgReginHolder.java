/*
 * Registers an account with a name and password. The next button validates the input and calls
 * LoginManager.register with this holder as callback. A success reply sends the new uid to
 * BaseAnchorImpl's handler, saves the session and account through LoginManager.saveAccount, and
 * posts VIEW_REGIN_SUCCESS carrying the account and password. Back returns to the account login
 * view by posting EVENT_MG_LOGIN.
 */
package com.ralvinex.holder;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalvolin.net.JsonParser;
import com.event.bus.Event;
import com.event.bus.EventBus;
import com.event.bus.EventType;
import com.ralvinex.bean.ResponseBean;
import com.ralvinex.manager.LoginManager;
import com.ralvinex.net.NetAction;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

/**
 * @brief 账号密码注册
 */
public class XYMgReginHolder extends XYLayoutHolder implements View.OnClickListener {
    private EditText mAccountEt;
    private EditText mPwdEt;
    /**
     * Account and password are stored in fields at click time so onSuccess saves the values that
     * were sent; a second click before the reply replaces them.
     */
    private String account;
    private String pwd;

    public XYMgReginHolder(Context context) {
        super(context);
    }

    @Override
    public void fillViewHolder(ViewGroup parentView) {
        this.mParentView = parentView;
        mMyView = mInflater.inflate(ResourceUtils.getResId(getContext(), "layout", "xy_holder_mg_regin"), null);
        mParentView.addView(mMyView, new ViewGroup.LayoutParams(-1, -1));
        initUI();
    }

    @Override
    protected void initUI() {
        mAccountEt = (EditText) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "xy_reg_account_et"));
        mPwdEt = (EditText) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "xy_reg_pwd_et"));
        mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "reg_next_tv")).setOnClickListener(this);
        mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "iv_back")).setOnClickListener(this);
    }

    @Override
    public void updateViewHolder(Message msg) {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtils.getResId(getContext(), "id", "iv_back")) {
            EventBus.getInstance().post(Event.create(EventType.EVENT_MG_LOGIN));
        } else if (view.getId() == ResourceUtils.getResId(getContext(), "id", "reg_next_tv")) {
            account = mAccountEt.getText().toString().trim();
            // The password is not trimmed, so a leading or trailing space is caught by the space
            // check below, which runs before the empty check.
            pwd = mPwdEt.getText().toString();
            if (pwd.contains(" ")) {
                ToastUtils.showLongToast(getContext(), "密码不符合要求 请输入数字或字母");
            } else if (account.equals("") || pwd.equals("")) {
                ToastUtils.showLongToast(getContext(), "账号或密码为空");
            } else if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showShortToast(getContext(), "请先连接网络");
            } else {
                LoginManager.getInstance().register(this, account, pwd);
            }
        }
    }

    @Override
    public void onSuccess(NetAction action, ResponseBean bean) {
        if (action != NetAction.EVENT_PWD_REG) {
            return;
        }
        if (bean.getCode() == 0) {
            // hand the new uid to the anchor handler
            Message msg = new Message();
            msg.what = 3;
            // The uid is read as a string from the reply's data; the handler is optional and the
            // message is dropped when it is null.
            msg.obj = JsonParser.getJsonString(bean.getData().toString(), "uid");
            if (BaseAnchorImpl.mHandler != null) {
                BaseAnchorImpl.mHandler.sendMessage(msg);
            }
            // The account is saved before the success event is posted.
            LoginManager.getInstance().saveAccount(bean, pwd, account);
            Event event = Event.create(EventType.VIEW_REGIN_SUCCESS);
            event.data.put("account", account);
            event.data.put("pwd", pwd);
            EventBus.getInstance().post(event);
        } else {
            ToastUtils.showLongToast(getContext(), bean.getMessage());
        }
    }
}

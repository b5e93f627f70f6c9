/*
 * First step of password recovery: the user enters a phone, requests a recovery code, then types
 * the code and moves on. The code request goes through LoginManager with this holder as callback,
 * and a success reply starts a 60-second countdown on the code button. The next step is reached by
 * posting VIEW_FIND_PWD_RESET on the EventBus with the phone and the code, and the code is only
 * checked for emptiness here. The back button posts one of two login events depending on mFrom.
 */
package com.ralvinex.holder;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.event.bus.Event;
import com.event.bus.EventBus;
import com.event.bus.EventType;
import com.ralvinex.bean.ResponseBean;
import com.ralvinex.manager.LoginManager;
import com.ralvinex.net.NetAction;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.StringUtils;
import com.ralvinex.utils.ToastUtils;

/**
 * @brief 找回密码：输入手机号并获取验证码，下一步进入重置密码
 */
public class XYFindPwdGetCodeHolder extends XYLayoutHolder implements View.OnClickListener {
    private EditText mPhoneEt;
    private EditText mCodeEt;
    TextView mTvGetCode;
    /** 入口："2" 来自账号登录 */
    private String mFrom;

    public XYFindPwdGetCodeHolder(Context context) {
        super(context);
    }

    /**
     * Must be set before the back button is used; with mFrom null or any value other than "2",
     * back posts VIEW_LOGIN.
     */
    public void setFrom(String from) {
        this.mFrom = from;
    }

    @Override
    public void fillViewHolder(ViewGroup parentView) {
        this.mParentView = parentView;
        // Inflated with a null parent and then added to mParentView filling it in both directions,
        // since -1 is MATCH_PARENT.
        mMyView = mInflater.inflate(ResourceUtils.getResId(getContext(), "layout", "xy_holder_find_pwd_get_code"), null);
        mParentView.addView(mMyView, new ViewGroup.LayoutParams(-1, -1));
        initUI();
    }

    @Override
    protected void initUI() {
        mPhoneEt = (EditText) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "xy_reg_mobile_et"));
        mCodeEt = (EditText) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "xy_reg_code_et"));
        mTvGetCode = (TextView) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "reg_mobile_code_tv"));
        mTvGetCode.setOnClickListener(this);
        mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "reg_next_tv")).setOnClickListener(this);
        mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "iv_back")).setOnClickListener(this);
    }

    @Override
    public void updateViewHolder(Message msg) {
    }

    @Override
    public void onClick(View view) {
        String phone = mPhoneEt.getText().toString().trim();
        if (view.getId() == ResourceUtils.getResId(getContext(), "id", "reg_mobile_code_tv")) {
            // Only the code request needs the network; the next button posts a local event and
            // works offline.
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showShortToast(getContext(), "请先连接网络");
                return;
            }
            // StringUtils.isPhoneNumberValid decides what counts as a valid number; the same check
            // guards both the code request and the next step.
            if (!StringUtils.isPhoneNumberValid(phone)) {
                ToastUtils.showShortToast(getContext(), "手机号码为空或者格式不正确");
                return;
            }
            LoginManager.getInstance().requestFindPwdCode(this, phone);
        } else if (view.getId() == ResourceUtils.getResId(getContext(), "id", "reg_next_tv")) {
            String code = mCodeEt.getText().toString().trim();
            if (!StringUtils.isPhoneNumberValid(phone)) {
                ToastUtils.showShortToast(getContext(), "手机号码为空或者格式不正确");
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showShortToast(getContext(), "请输入验证码");
                return;
            }
            // The code travels under the key "account" to XYFindPwdResetHolder.setPhone.
            Event event = Event.create(EventType.VIEW_FIND_PWD_RESET);
            event.data.put("phone", phone);
            event.data.put("account", code);
            EventBus.getInstance().post(event);
        } else if (view.getId() == ResourceUtils.getResId(getContext(), "id", "iv_back")) {
            if (TextUtils.equals(mFrom, "2")) {
                EventBus.getInstance().post(Event.create(EventType.EVENT_MG_LOGIN));
            } else {
                EventBus.getInstance().post(Event.create(EventType.VIEW_LOGIN));
            }
        }
    }

    /**
     * 显示60秒倒计时按钮
     */
    public void showTimer() {
        // The button stays disabled until onFinish; each tick shows (millis - 100) / 1000 seconds,
        // so a tick at 60000 ms shows 59s.
        mTvGetCode.setEnabled(false);
        new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                mTvGetCode.setText((int) (millisUntilFinished - 100L) / 1000 + "s");
            }

            public void onFinish() {
                mTvGetCode.setText("重新获取");
                mTvGetCode.setEnabled(true);
            }
        }.start();
    }

    @Override
    public void onSuccess(NetAction action, ResponseBean bean) {
        // Only the code request's reply is handled; a non-zero code shows the server's message and
        // leaves the button enabled.
        if (action == NetAction.EVENT_FIND_PWD_GET_CODE) {
            if (bean.getCode() == 0) {
                showTimer();
            } else {
                ToastUtils.showLongToast(getContext(), bean.getMessage());
            }
        }
    }
}

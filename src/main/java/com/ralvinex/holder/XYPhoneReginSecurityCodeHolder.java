/*
 * Second step of phone registration: shows the phone chosen in the previous step, lets the user
 * re-send the SMS code, and submits the phone and code with a random six-digit password through
 * LoginManager.registerByMobile. A successful reply saves the account with that password and
 * finishes the login; back posts VIEW_PHONE_REGIN with the saved state.
 */
package com.ralvinex.holder;

import android.content.Context;
import android.os.Message;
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
import com.ralvinex.utils.ToastUtils;

import java.security.SecureRandom;
import java.util.Random;

/**
 * @brief 手机注册：输入验证码
 */
public class XYPhoneReginSecurityCodeHolder extends XYLayoutHolder implements View.OnClickListener {
    private TextView mPhoneTv;
    private EditText mCodeEt;
    private String mPhone;
    private String mState;
    private String randomPwd;

    public XYPhoneReginSecurityCodeHolder(Context context) {
        super(context);
    }

    /**
     * Writes to mPhoneTv, so it must be called after fillViewHolder has run initUI; before that
     * mPhoneTv is null.
     */
    public void setRegMobile(String phone, String state) {
        this.mPhone = phone;
        this.mState = state;
        mPhoneTv.setText(phone);
    }

    @Override
    public void fillViewHolder(ViewGroup parentView) {
        this.mParentView = parentView;
        mMyView = mInflater.inflate(ResourceUtils.getResId(getContext(), "layout", "xy_holder_phone_regin_security_code"), null);
        mParentView.addView(mMyView, new ViewGroup.LayoutParams(-1, -1));
        initUI();
    }

    @Override
    protected void initUI() {
        mPhoneTv = (TextView) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "reg_phone_tv"));
        mCodeEt = (EditText) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "xy_reg_code_et"));
        mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "reg_mobile_code_tv")).setOnClickListener(this);
        mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "reg_next_tv")).setOnClickListener(this);
        mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "iv_back")).setOnClickListener(this);
    }

    @Override
    public void updateViewHolder(Message msg) {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtils.getResId(getContext(), "id", "iv_back")) {
            Event event = Event.create(EventType.VIEW_PHONE_REGIN);
            event.data.put("state", mState);
            EventBus.getInstance().post(event);
            return;
        }
        // Back is handled above this check, so it works offline; both other buttons need the
        // network.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showShortToast(getContext(), "请先连接网络");
            return;
        }
        if (view.getId() == ResourceUtils.getResId(getContext(), "id", "reg_mobile_code_tv")) {
            // In onSuccess the re-send reply only matters when it fails; a successful re-send
            // changes nothing on screen.
            LoginManager.getInstance().requestMobileCode(getContext(), this, mPhone);
        } else if (view.getId() == ResourceUtils.getResId(getContext(), "id", "reg_next_tv")) {
            // A new password is generated for each submit and kept in randomPwd, since onSuccess
            // needs the exact value sent in order to save it.
            randomPwd = getRandomPwd();
            LoginManager.getInstance().registerByMobile(getContext(), this, mPhone,
                    mCodeEt.getText().toString().trim(), randomPwd);
        }
    }

    /**
     * Builds six decimal digits from SecureRandom, each 0 to 9, as a string, so leading zeros
     * survive, for example "038215".
     */
    private String getRandomPwd() {
        String pwd = "";
        Random random = new SecureRandom();
        for (int i = 0; i < 6; i++) {
            pwd += random.nextInt(10);
        }
        return pwd;
    }

    @Override
    public void onSuccess(NetAction action, ResponseBean bean) {
        // A non-zero code from either request shows the server's message; only a successful
        // EVENT_MOB_LOGIN_REG reply saves the account and hands the login to the game.
        if (bean.getCode() != 0) {
            ToastUtils.showLongToast(getContext(), bean.getMessage());
        } else if (action == NetAction.EVENT_MOB_LOGIN_REG) {
            LoginManager.getInstance().saveAccount(bean, randomPwd, mPhone);
            LoginManager.getInstance().finishLogin(getContext());
        }
    }
}

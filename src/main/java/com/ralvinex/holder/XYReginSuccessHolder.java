/*
 * Last screen of registration: it shows the new account name and password. Its single button hands
 * the stored login to the game through LoginManager.finishLogin, which also closes the context
 * when it is an Activity.
 */
package com.ralvinex.holder;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvinex.bean.ResponseBean;
import com.ralvinex.manager.LoginManager;
import com.ralvinex.net.NetAction;
import com.ralvinex.utils.ResourceUtils;

/**
 * @brief 注册成功：显示账号和密码，进入游戏
 */
public class XYReginSuccessHolder extends XYLayoutHolder implements View.OnClickListener {
    private TextView mAccountTv;
    private TextView mPwdTv;

    public XYReginSuccessHolder(Context context) {
        super(context);
    }

    /**
     * Writes to views found in initUI, so it must be called after fillViewHolder; before that both
     * TextViews are null.
     */
    public void showAccountPwdInfo(String account, String pwd) {
        mAccountTv.setText(account);
        mPwdTv.setText(pwd);
    }

    @Override
    public void fillViewHolder(ViewGroup parentView) {
        this.mParentView = parentView;
        mMyView = mInflater.inflate(ResourceUtils.getResId(getContext(), "layout", "xy_holder_regin_success"), null);
        mParentView.addView(mMyView, new ViewGroup.LayoutParams(-1, -1));
        initUI();
    }

    @Override
    protected void initUI() {
        mAccountTv = (TextView) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "regin_success_account_tv"));
        mPwdTv = (TextView) mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "regin_success_pwd_tv"));
        mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "reg_next_tv")).setOnClickListener(this);
    }

    @Override
    public void updateViewHolder(Message msg) {
    }

    @Override
    public void onClick(View view) {
        // The login handed over is what LoginManager.saveAccount stored earlier, not the text
        // shown on this screen.
        if (view.getId() == ResourceUtils.getResId(getContext(), "id", "reg_next_tv")) {
            LoginManager.getInstance().finishLogin(getContext());
        }
    }

    @Override
    public void onSuccess(NetAction action, ResponseBean bean) {
    }
}

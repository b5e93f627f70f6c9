/*
 * Closing screen of password recovery: its one button returns to the account login view by posting
 * EVENT_MG_LOGIN on the EventBus, and the holder ignores messages and network replies.
 */
package com.ralvinex.holder;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.event.bus.Event;
import com.event.bus.EventBus;
import com.event.bus.EventType;
import com.ralvinex.bean.ResponseBean;
import com.ralvinex.net.NetAction;
import com.ralvinex.utils.ResourceUtils;

/**
 * @brief 重置密码完成，返回账号登录
 */
public class XYResetPwdConfirmHolder extends XYLayoutHolder implements View.OnClickListener {

    public XYResetPwdConfirmHolder(Context context) {
        super(context);
    }

    @Override
    public void fillViewHolder(ViewGroup parentView) {
        this.mParentView = parentView;
        mMyView = mInflater.inflate(ResourceUtils.getResId(getContext(), "layout", "xy_holder_reset_pwd_confirm"), null);
        mParentView.addView(mMyView, new ViewGroup.LayoutParams(-1, -1));
        initUI();
    }

    @Override
    protected void initUI() {
        mMyView.findViewById(ResourceUtils.getResId(getContext(), "id", "reg_next_tv")).setOnClickListener(this);
    }

    @Override
    public void updateViewHolder(Message msg) {
    }

    @Override
    public void onClick(View view) {
        // The view id is not checked, so any view given this listener leads back to login; initUI
        // gives it only to reg_next_tv.
        EventBus.getInstance().post(Event.create(EventType.EVENT_MG_LOGIN));
    }

    @Override
    public void onSuccess(NetAction action, ResponseBean bean) {
    }
}

/*
 * Places the login-in-progress layout into its parent so it fills it; the holder has no inputs,
 * ignores messages passed to updateViewHolder and does nothing with network replies.
 */
package com.ralvinex.holder;

import android.content.Context;
import android.os.Message;
import android.view.ViewGroup;

import com.ralvinex.bean.ResponseBean;
import com.ralvinex.net.NetAction;
import com.ralvinex.utils.ResourceUtils;

/**
 * @brief 正在登录
 */
public class XYLoginLoadingHolder extends XYLayoutHolder {

    public XYLoginLoadingHolder(Context context) {
        super(context);
    }

    @Override
    public void fillViewHolder(ViewGroup parentView) {
        this.mParentView = parentView;
        mMyView = mInflater.inflate(ResourceUtils.getResId(getContext(), "layout", "xy_holder_login_loading"), null);
        mParentView.addView(mMyView, new ViewGroup.LayoutParams(-1, -1));
        initUI();
    }

    @Override
    protected void initUI() {
    }

    @Override
    public void updateViewHolder(Message msg) {
    }

    @Override
    public void onSuccess(NetAction action, ResponseBean bean) {
    }
}

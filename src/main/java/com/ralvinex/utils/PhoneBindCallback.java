package com.ralvinex.utils;

import com.gamesdk.api.model.PhoneBindInfo;
import com.ralvinex.bean.ResponseBean;
import com.ralvinex.net.JsonUtils;
import com.ralvinex.net.NetAction;
import com.ralvinex.net.NetCallback;

final class PhoneBindCallback implements NetCallback {
	final BaseAnchorImpl anchor;

	PhoneBindCallback(BaseAnchorImpl baseAnchorImpl) {
		this.anchor = baseAnchorImpl;
	}

	@Override
	public final void onSuccess(NetAction netAction,
			Object obj) {
		ResponseBean responseBean = (ResponseBean) obj;
		// Only code 0 is handled; any other code fires no callback.
		if (responseBean.getCode() == 0) {
			BaseAnchorImpl.mPhone = JsonUtils.getString(responseBean.getData().toString(), "phone");
			// The account counts as bound when the returned phone is non-empty. mPhone is stored
			// even if no callback is registered.
			PhoneBindInfo bindInfo = new PhoneBindInfo(PreferenceUtils.getUid(BaseAnchorImpl.sAppContext), !StringUtils.isEmpty(BaseAnchorImpl.mPhone), BaseAnchorImpl.mPhone);
			if (BaseAnchorImpl.bindPhoneCallback != null) {
				BaseAnchorImpl.bindPhoneCallback.onBind(bindInfo);
			}
		}
	}
}

/*
 * Network callback for a phone binding query. On response code 0 it saves the returned "phone"
 * field to preferences and builds a PhoneBindInfo from the session uid and that stored phone. It
 * then hands the info to BaseAnchorImpl.bindPhoneCallback. Any other code does nothing.
 */
package com.ralvinex.utils;

import com.dalvolin.net.JsonParser;
import com.dalvolin.pay2.SessionStore;
import com.gamesdk.api.model.PhoneBindInfo;
import com.ralvinex.bean.ResponseBean;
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
		if (responseBean.getCode() == 0) {
			// The phone is read back from preferences below, so the info carries the value
			// PreferenceUtils stored rather than the raw JSON value.
			PreferenceUtils.setPhone(BaseAnchorImpl.sAppContext, JsonParser.getJsonString(responseBean.getData().toString(), "phone"));
			// The account counts as bound when the returned phone is non-empty. The phone is stored
			// even if no callback is registered.
			PhoneBindInfo bindInfo = new PhoneBindInfo(SessionStore.getUid(BaseAnchorImpl.sAppContext), !StringUtils.isEmpty(PreferenceUtils.getPhone(BaseAnchorImpl.sAppContext)), PreferenceUtils.getPhone(BaseAnchorImpl.sAppContext));
			if (BaseAnchorImpl.bindPhoneCallback != null) {
				BaseAnchorImpl.bindPhoneCallback.onBind(bindInfo);
			}
		}
	}
}

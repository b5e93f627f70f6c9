/*
 * Binds a phone number to the logged-in account in two requests: the code button asks the server
 * to text a verification code, then the bind button sends the phone and code. Both go through
 * LoginManager with this fragment as the callback, and onSuccess tells them apart by NetAction. A
 * sent code disables the code button for a 60-second countdown. A successful bind stores the phone
 * in the preferences, also saves the account under the phone when a password was passed in, and
 * closes the host activity.
 */
package com.ralvinex.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvolin.pay2.SessionStore;
import com.ralvinex.bean.AccountInfo;
import com.ralvinex.bean.ResponseBean;
import com.ralvinex.manager.LoginManager;
import com.ralvinex.net.NetAction;
import com.ralvinex.net.NetCallback;
import com.ralvinex.utils.AccountFileUtils;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ToastUtils;

//绑定手机 (inside the user centre)
public class BindPhoneFragment extends BaseFragment implements View.OnClickListener, NetCallback<ResponseBean> {
	private EditText phoneEdit, codeEdit;
	private TextView getCodeView;
	private CountDownTimer countDownTimer;
	/** The account's password, saved again under the bound phone. */
	private String pwd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(ResourceUtils.getResId(getActivity(), "layout", "xy_activity_bind_phone"), container, false);
		pwd = getArguments().getString("pwd");
		if (getArguments().getBoolean("isHideTitleView")) {
			v.findViewById(ResourceUtils.getResId(getActivity(), "id", "xy_activity_bind_phone_title")).setVisibility(View.GONE);
		}
		v.findViewById(ResourceUtils.getResId(getActivity(), "id", "xy_activity_unbind_phone")).setVisibility(View.VISIBLE);
		v.findViewById(ResourceUtils.getResId(getActivity(), "id", "xy_activity_bind_phone")).setVisibility(View.GONE);
		phoneEdit = (EditText) v.findViewById(ResourceUtils.getResId(getActivity(), "id", "xy_activity_bind_phone_et"));
		codeEdit = (EditText) v.findViewById(ResourceUtils.getResId(getActivity(), "id", "xy_activity_bind_phone_code_et"));
		getCodeView = (TextView) v.findViewById(ResourceUtils.getResId(getActivity(), "id", "xy_activity_bind_phone_getcode"));
		getCodeView.setOnClickListener(this);
		v.findViewById(ResourceUtils.getResId(getActivity(), "id", "xy_activity_bind_phone_btn")).setOnClickListener(this);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The timer outlives the view; cancelling it stops onTick and onFinish from writing to
		// getCodeView after the view is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// The network check comes first, so with no connection neither button validates input or
		// sends anything.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			ToastUtils.showShortToast(getActivity(), "请先连接网络");
			return;
		}
		String phone = phoneEdit.getText().toString().trim();
		if (viewId == ResourceUtils.getResId(getActivity(), "id", "xy_activity_bind_phone_getcode")) {
			if (TextUtils.isEmpty(phone)) {
				ToastUtils.showShortToast(getActivity(), "请输入正确手机号");
				return;
			}
			// Only an empty number is rejected before the code request.
			LoginManager.getInstance().sendPhoneCode(this, phone);
		} else if (viewId == ResourceUtils.getResId(getActivity(), "id", "xy_activity_bind_phone_btn")) {
			String code = codeEdit.getText().toString().trim();
			if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
				ToastUtils.showShortToast(getActivity(), "请输入手机号和验证码");
				return;
			}
			LoginManager.getInstance().bindPhone(this, phone, code);
		}
	}

	@Override
	public void onSuccess(NetAction action, ResponseBean bean) {
		switch (action) {
			case EVENT_BOUND_MOBILE_GET_CODE:
				// A non-zero code means the request was refused; its message is shown and the
				// button stays enabled so the user can retry.
				if (bean.getCode() != 0) {
					ToastUtils.showShortToast(getActivity(), bean.getMessage());
					return;
				}
				ToastUtils.showShortToast(getActivity(), "验证码发送成功");
				getCodeView.setEnabled(false);
				countDownTimer = new CountDownTimer(60000L, 1000L) {
					@Override
					public void onTick(long millisUntilFinished) {
						// The cast binds before the division, so the shown seconds are (millis -
						// 100) / 1000 in integer arithmetic: a tick at 60000 ms shows 59s and one
						// at 1050 ms shows 0s.
						getCodeView.setText((int) (millisUntilFinished - 100) / 1000 + "s");
					}

					@Override
					public void onFinish() {
						getCodeView.setText("重新获取");
						getCodeView.setEnabled(true);
					}
				}.start();
				break;
			case EVENT_BOUND_MOBILE:
				if (bean.getCode() != 0) {
					ToastUtils.showLongToast(getActivity(), bean.getMessage());
					return;
				}
				ToastUtils.showShortToast(getActivity(), "手机号绑定成功");
				// The phone is read again from the field, not kept from the click, so it is
				// whatever the field holds when the reply arrives.
				String phone = phoneEdit.getText().toString().trim();
				PreferenceUtils.setPhone(BaseAnchorImpl.sAppContext, phone);
				// The phone becomes a login name too, so phone login finds the password.
				if (!TextUtils.isEmpty(pwd)) {
					// AccountInfo takes uid, phone, password, token and account name; here the
					// phone fills both the phone and the account-name slots.
					AccountFileUtils.saveAccountToFile(new AccountInfo(SessionStore.getUid(BaseAnchorImpl.sAppContext), phone, pwd,
							PreferenceUtils.getToken(BaseAnchorImpl.sAppContext), phone));
				}
				// The host activity is finished only after the preferences and the account file
				// are written.
				getActivity().finish();
				break;
			default:
				break;
		}
	}
}
